/*
 * On a left-button press with a selected node, readies the owning session and opens its file menu
 * just below the pressed component; releases do nothing.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public final class FileMenuListener
  extends MouseAdapter
{
  public final Session owner;

  public FileMenuListener(Session session)
  {
    owner = session;
  }

  @Override
  public final void mouseReleased(MouseEvent event) {}

  @Override
  public final void mousePressed(MouseEvent event)
  {
    showMenu(event);
  }

  private void showMenu(MouseEvent event)
  {
    // Nothing happens without a selected node.
    if ((event.getButton() == MouseEvent.BUTTON1) && (owner.selectedNode() != null))
    {
      // Selection, active session, table focus and menu entries are refreshed first so the menu
      // matches the current selection.
      owner.prepareSelection();
      MainController.getInstance().setActiveSession(owner);
      owner.table.requestFocus();
      owner.updateMenu();
      // A y of the file menu button's height puts the menu right under that button.
      owner.fileMenu.show(event.getComponent(), 0, owner.fileMenuButton.getHeight());
    }
  }
}
