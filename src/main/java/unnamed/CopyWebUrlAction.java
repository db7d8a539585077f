/*
 * Menu action "Copy Web URL"; it asks its session to copy a URL of kind 4.
 */
package unnamed;

import java.awt.event.ActionEvent;

import resources.bundle.StringUtil;

public final class CopyWebUrlAction
  extends MenuAction
{
  public final Session owner;

  public CopyWebUrlAction(Session session)
  {
    super(StringUtil.tran("Copy Web URL"), null, null, null, "copy_web_url_to_clipboard");

    owner = session;
  }

  @Override
  public final void actionPerformed(ActionEvent event)
  {
    owner.copyUrl(4);
  }

  @Override
  public final boolean isEnabled()
  {
    // Needs a selected row at index 1 or higher, so no table, no selection (-1) or a selection of
    // row 0 leaves it disabled.
    if ((owner.table != null) && (owner.table.getSelectedRow() >= 1)) {
      return true;
    }
    return false;
  }
}
