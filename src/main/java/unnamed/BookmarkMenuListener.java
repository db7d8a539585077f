/*
 * Mouse listener that opens the session's bookmark menu on a left-button press, but only while a
 * node is selected, refreshing the entries first.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public final class BookmarkMenuListener
  extends MouseAdapter
{
  public final Session owner;

  public BookmarkMenuListener(Session session)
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
    if ((event.getButton() == MouseEvent.BUTTON1) && (owner.selectedNode() != null))
    {
      owner.updateBookmarks();
      // The menu is anchored at the clicked component's left edge, one bookmark-button height
      // down.
      owner.bookmarkMenu.show(
        event.getComponent(),
        0,
        owner.bookmarkButton.getHeight());
    }
  }
}
