/*
 * Reads the pane's current folder again when its Refresh button or menu entry fires, then redraws
 * the table with the filter applied.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class RefreshListener
  implements ActionListener
{
  public final Session owner;

  public RefreshListener(Session session)
  {
    owner = session;
  }

  public final void actionPerformed(ActionEvent event)
  {
    owner.refreshFiles();
  }
}
