/*
 * Menu action that bookmarks the session's current directory: choosing it calls
 * Session.addCurrentDirectory, and it keeps no state beyond the session it was built with.
 */
package unnamed;

import java.awt.event.ActionEvent;

import resources.bundle.StringUtil;

public final class AddBookmarkAction
  extends MenuAction
{
  public final Session owner;

  public AddBookmarkAction(Session session)
  {
    super(StringUtil.tran("Add Current Directory"),
      null,
      StringUtil.tran("Add current directory into the bookmark"),
      null,
      "bookmark_new_item");

    owner = session;
  }

  @Override
  public final void actionPerformed(ActionEvent event)
  {
    owner.addCurrentDirectory();
  }
}
