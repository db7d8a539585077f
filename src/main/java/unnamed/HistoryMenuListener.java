/*
 * Shows the session's history popup when the left button is pressed while the session is not
 * connected, refreshing the entries first.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public final class HistoryMenuListener
  extends MouseAdapter
{
  public final Session owner;

  public HistoryMenuListener(Session session)
  {
    owner = session;
  }

  @Override
  public final void mouseReleased(MouseEvent event) {}

  @Override
  public final void mousePressed(MouseEvent event)
  {
    showDropdown(event);
  }

  private void showDropdown(MouseEvent event)
  {
    if ((event.getButton() == MouseEvent.BUTTON1) && (!owner.isConnected()))
    {
      owner.updateHistory();
      // Using the history button's height as y places the popup just below it.
      owner.historyMenu.show(
        event.getComponent(),
        0,
        owner.historyButton.getHeight());
    }
  }
}
