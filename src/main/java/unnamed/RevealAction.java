/*
 * Opens the system file manager on the folder that holds a local file; the pane offers it only for
 * local files, and the title names the platform's file manager.
 */
package unnamed;

import java.awt.event.ActionEvent;

import resources.bundle.StringUtil;

public final class RevealAction
  extends MenuAction
{
  public TreeNode file;
  public final Session owner;

  public RevealAction(Session session, TreeNode file)
  {
    super(StringUtil.tran("Reveal in") + " " + Platform.fileManagerName, null, null, null, "open_in_file_manager");

    owner = session;
    this.file = file;
  }

  @Override
  public final void actionPerformed(ActionEvent event)
  {
    Session.revealInFileManager(file);
  }
}
