/*
 * On a left-button press, readies the owning session and opens its context menu just below the
 * pressed component; releases do nothing.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public final class ContextMenuListener
  extends MouseAdapter
{
  public final Session owner;

  public ContextMenuListener(Session session)
  {
    owner = session;
  }

  @Override
  public final void mouseReleased(MouseEvent event) {}

  @Override
  public final void mousePressed(MouseEvent event)
  {
    showPopup(event);
  }

  private void showPopup(MouseEvent event)
  {
    // Only button 1 opens the menu; the selection, active session, table focus and context entries
    // are all refreshed before it shows.
    if (event.getButton() == MouseEvent.BUTTON1)
    {
      owner.prepareSelection();
      MainController.getInstance().setActiveSession(owner);
      owner.table.requestFocus();
      owner.updateContext();
      // A y of the context button's height puts the menu right under it, e.g. y 24 for a 24-pixel
      // button.
      owner.contextMenu.show(
        event.getComponent(),
        0,
        owner.contextButton.getHeight());
    }
  }
}
