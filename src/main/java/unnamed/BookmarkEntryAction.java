/*
 * Menu action for one bookmark whose text is its label, tooltip and action-id suffix; choosing it
 * calls Session.navigate with that text.
 */
package unnamed;

import java.awt.event.ActionEvent;

public final class BookmarkEntryAction
  extends MenuAction
{
  private String item;
  public final Session owner;

  public BookmarkEntryAction(Session session, String item)
  {
    super(item,
      null,
      item,
      null,
      "bookmark_item" + item);

    owner = session;
    this.item = item;
  }

  @Override
  public final void actionPerformed(ActionEvent event)
  {
    owner.navigate(item);
  }
}
