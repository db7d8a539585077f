/*
 * Action behind the Bookmark button: choosing it does nothing, and it stays enabled while the
 * session has a selected node or is connected.
 */
package unnamed;

import java.awt.event.ActionEvent;

import resources.bundle.StringUtil;

public final class BookmarkButtonAction
  extends MenuAction
{
  public final Session owner;

  public BookmarkButtonAction(Session session)
  {
    super(StringUtil.tran("Bookmark"), MainController.bookmarkIcon, StringUtil.tran("Bookmark"), null, "bookmark");

    owner = session;
  }

  @Override
  public final void actionPerformed(ActionEvent event) {}

  @Override
  public final boolean isEnabled()
  {
    // Both tests must hold to disable it.
    if ((owner.selectedNode() == null) && (!owner.isConnected())) {
      return false;
    }
    return true;
  }
}
