/*
 * Menu action "Extract Here" that extracts its archive node into the session's selected node.
 */
package unnamed;

import java.awt.event.ActionEvent;

import resources.bundle.StringUtil;

public final class ExtractHereAction
  extends MenuAction
{
  public TreeNode file = null;
  public final Session owner;

  public ExtractHereAction(Session session, TreeNode file)
  {
    super(StringUtil.tran("Extract Here"), null, null, null, "extract_here");

    owner = session;
    this.file = file;
  }

  @Override
  public final void actionPerformed(ActionEvent event)
  {
    // The target is read when the action runs, not when the action is made.
    owner.extract(file, owner.selectedNode());
  }
}
