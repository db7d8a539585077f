package unnamed;

import java.awt.event.ActionEvent;

import resources.bundle.StringUtil;

/**
 * Extracts into the currently selected node.
 */
public final class Session$66
  extends MenuAction
{
  public TreeNode file = null;
  public final Session owner;

  public Session$66(Session session, TreeNode file)
  {
    super(StringUtil.tran("Extract Here"), null, null, null, "extract_here");

    owner = session;
    this.file = file;
  }

  @Override
  public final void actionPerformed(ActionEvent event)
  {
    owner.extract(file, owner.selectedNode());
  }
}
