/*
 * Removes the folder the pane shows from the pane's bookmarks; Session saves the bookmark store
 * only when that path was in the list.
 */
package unnamed;

import java.awt.event.ActionEvent;

import resources.bundle.StringUtil;

public final class RemoveBookmarkAction
  extends MenuAction
{
  public final Session owner;

  public RemoveBookmarkAction(Session session)
  {
    super(StringUtil.tran("Remove Current Directory"), null,
      StringUtil.tran("Remove current directory from the bookmark"),
      null,
      "bookmark_remove_item");

    owner = session;
  }

  @Override
  public final void actionPerformed(ActionEvent event)
  {
    owner.removeCurrentDirectory();
  }
}
