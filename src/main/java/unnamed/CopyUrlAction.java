/*
 * Menu action "Copy URL" with a tooltip; it asks its session to copy a URL of kind 1.
 */
package unnamed;

import java.awt.event.ActionEvent;

import resources.bundle.StringUtil;

public final class CopyUrlAction
  extends MenuAction
{
  public final Session owner;

  public CopyUrlAction(Session session)
  {
    super(StringUtil.tran("Copy URL"),
      null,
      StringUtil.tran("Copy the file URL to the clipboard"),
      null,
      "copy_url_to_clipboard");

    owner = session;
  }

  @Override
  public final void actionPerformed(ActionEvent event)
  {
    owner.copyUrl(1);
  }

  @Override
  public final boolean isEnabled()
  {
    // Enabled only when the session has a table with a selected row; getSelectedRow() is -1 when
    // nothing is selected.
    if ((owner.table != null) && (owner.table.getSelectedRow() >= 0)) {
      return true;
    }
    return false;
  }
}
