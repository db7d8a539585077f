/*
 * Menu entry Show Locks that opens the session's list of locked files, acting only when the
 * session is in queue mode.
 */
package unnamed;

import java.awt.event.ActionEvent;

import resources.bundle.StringUtil;

public final class LocksAction
  extends MenuAction
{
  public final Session owner;

  public LocksAction(Session session)
  {
    super(StringUtil.tran("Show Locks"), null, null, null, "resource_locks");

    owner = session;
  }

  @Override
  public final void actionPerformed(ActionEvent e)
  {
    if (owner.queueMode) {
      ((SiteQueue)owner).lockManager.showLocks();
    }
  }
}
