/*
 * A menu action tied to one session: choosing it calls that session's synchronizedBrowsing(). It
 * stays enabled while the session has a selected node or is connected, and is disabled only when
 * both are missing.
 */
package unnamed;

import java.awt.event.ActionEvent;

import resources.bundle.StringUtil;

public final class SyncBrowsingAction
  extends MenuAction
{
  public final Session owner;

  public SyncBrowsingAction(Session session)
  {
    super(StringUtil.tran("Synchronized Browsing"),
      null,
      StringUtil.tran("Synchronized Browsing"),
      null,
      "synchronized_browsing");

    owner = session;
  }

  @Override
  public final void actionPerformed(ActionEvent event)
  {
    owner.synchronizedBrowsing();
  }

  @Override
  public final boolean isEnabled()
  {
    TreeNode node = owner.selectedNode();
    if ((node == null) && (!owner.isConnected())) {
      return false;
    }
    return true;
  }
}
