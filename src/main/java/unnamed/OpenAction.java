/*
 * Menu entry Open for one file node chosen when it is built; it passes that node to the session's
 * open, whatever is selected later.
 */
package unnamed;

import java.awt.event.ActionEvent;

import resources.bundle.StringUtil;

public final class OpenAction
  extends MenuAction
{
  public TreeNode file;
  public final Session owner;

  public OpenAction(Session session, TreeNode file)
  {
    super(StringUtil.tran("Open"), null, null, null, "open");

    owner = session;
    this.file = file;
  }

  @Override
  public final void actionPerformed(ActionEvent event)
  {
    owner.open(file);
  }
}
