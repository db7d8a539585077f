/*
 * Menu entry Lock that asks the session's lock manager to lock the selected files, acting only
 * when the session is in queue mode.
 */
package unnamed;

import java.awt.event.ActionEvent;

import resources.bundle.StringUtil;

public final class LockAction
  extends MenuAction
{
  public final Session owner;

  public LockAction(Session session)
  {
    super(StringUtil.tran("Lock"), null, null, null, "resource_lock");

    owner = session;
  }

  @Override
  public final void actionPerformed(ActionEvent event)
  {
    if (owner.queueMode) {
      ((SiteQueue)owner).lockManager.lock();
    }
  }
}
