/*
 * Shows the session's context menu at the mouse position when a press or release is the platform's
 * popup trigger.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public final class PopupTriggerListener
  extends MouseAdapter
{
  public final Session owner;

  public PopupTriggerListener(Session session)
  {
    owner = session;
  }

  @Override
  public final void mouseReleased(MouseEvent event)
  {
    // Press and release are both checked because the platform decides which one is the popup
    // trigger.
    showPopupOnTrigger(event);
  }

  @Override
  public final void mousePressed(MouseEvent event)
  {
    showPopupOnTrigger(event);
  }

  private void showPopupOnTrigger(MouseEvent event)
  {
    if (event.isPopupTrigger())
    {
      // The selection, the active session and the focus are set first, so updateContext builds the
      // menu entries for what the click selected.
      owner.prepareSelection();
      MainController.getInstance().setActiveSession(owner);
      owner.table.requestFocus();
      owner.updateContext();
      owner.contextMenu.show(
        event.getComponent(),
        event.getX(),
        event.getY());
    }
  }
}
