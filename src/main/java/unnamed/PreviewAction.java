/*
 * Menu entry Preview in Web Browser that calls the session's previewInBrowser.
 */
package unnamed;

import java.awt.event.ActionEvent;

import resources.bundle.StringUtil;

public final class PreviewAction
  extends MenuAction
{
  public final Session owner;

  public PreviewAction(Session session)
  {
    super(StringUtil.tran("Preview in Web Browser"), null, null, null, "preview_in_web_browser");

    owner = session;
  }

  @Override
  public final void actionPerformed(ActionEvent event)
  {
    owner.previewInBrowser();
  }

  @Override
  public final boolean isEnabled()
  {
    // With no selection getSelectedRow gives -1, so the entry is enabled only when a table exists
    // and a row at index 1 or higher is selected; index 0 leaves it disabled.
    if ((owner.table != null) && (owner.table.getSelectedRow() >= 1)) {
      return true;
    }
    return false;
  }
}
