/*
 * Renames the pane's one selected file after asking for the new name; it is enabled only when
 * connected with exactly one row other than ".." selected.
 */
package unnamed;

import java.awt.event.ActionEvent;

import resources.bundle.StringUtil;

public final class RenameAction
  extends MenuAction
{
  public final Session owner;

  public RenameAction(Session session)
  {
    super(StringUtil.tran("Rename"), null, StringUtil.tran("Rename_the_selected_file"), null, "rename");

    owner = session;
  }

  @Override
  public final void actionPerformed(ActionEvent event)
  {
    owner.rename();
  }

  @Override
  public final boolean isEnabled()
  {
    return owner.canRename();
  }
}
