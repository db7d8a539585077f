/*
 * Menu entry Add To Archive... for one file node given when it is built; it passes that node to
 * the session's addToNewArchive, and the public field can replace it.
 */
package unnamed;

import java.awt.event.ActionEvent;

import resources.bundle.StringUtil;

public final class NewArchiveAction
  extends MenuAction
{
  public TreeNode file = null;
  public final Session owner;

  public NewArchiveAction(Session session, TreeNode file)
  {
    super(StringUtil.tran("Add To Archive") + "...", MainController.archiveIcon, null, null, "add_to_what_archive");

    owner = session;
    this.file = file;
  }

  @Override
  public final void actionPerformed(ActionEvent event)
  {
    owner.addToNewArchive(file);
  }
}
