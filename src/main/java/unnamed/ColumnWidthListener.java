/*
 * Resize listener on a session's scroll pane that passes the viewport's width to
 * Session.applyColumnWidth.
 */
package unnamed;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JScrollPane;

public final class ColumnWidthListener
  extends ComponentAdapter
{
  public final Session owner;

  public ColumnWidthListener(Session session)
  {
    owner = session;
  }

  @Override
  public final void componentResized(ComponentEvent event)
  {
    // Apply the column widths once, on the first resize only.
    JScrollPane scrollPane = (JScrollPane)event.getComponent();
    Session.applyColumnWidth(owner, scrollPane.getViewport().getSize().width);
    // The cast above holds only if this listener is added to a JScrollPane.
    scrollPane.removeComponentListener(this);
  }
}
