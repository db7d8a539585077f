/*
 * Menu action "Edit" with key "bookmark_edit"; it asks its session to edit a bookmark.
 */
package unnamed;

import java.awt.event.ActionEvent;

import resources.bundle.StringUtil;

public final class EditBookmarkAction
  extends MenuAction
{
  public final Session owner;

  public EditBookmarkAction(Session session)
  {
    super(StringUtil.tran("Edit"), null, null, null, "bookmark_edit");

    owner = session;
  }

  @Override
  public final void actionPerformed(ActionEvent event)
  {
    owner.editBookmark();
  }
}
