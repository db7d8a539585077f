/*
 * Menu action, built once per file, that passes its file to Session.addToArchive when chosen.
 */
package unnamed;

import java.awt.event.ActionEvent;

import resources.bundle.StringUtil;

public final class AddToArchiveAction
  extends MenuAction
{
  public TreeNode file = null;
  public final Session owner;

  public AddToArchiveAction(Session session, TreeNode file)
  {
    // The label reads file.getName(), so a null file throws here.
    super(StringUtil.tran("Add to") + " \"" + file.getName() + "\"", MainController.archiveIcon, null, null, "add_to_archive");

    owner = session;
    this.file = file;
  }

  @Override
  public final void actionPerformed(ActionEvent event)
  {
    owner.addToArchive(file);
  }
}
