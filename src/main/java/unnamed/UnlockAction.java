/*
 * Menu action that releases a lock through the site queue's lock manager.
 */
package unnamed;

import java.awt.event.ActionEvent;

import resources.bundle.StringUtil;

public final class UnlockAction
  extends MenuAction
{
  public final Session owner;

  public UnlockAction(Session session)
  {
    super(StringUtil.tran("Unlock"), null, null, null, "resource_unlock");

    owner = session;
  }

  @Override
  public final void actionPerformed(ActionEvent event)
  {
    // Outside queue mode nothing happens, so the SiteQueue cast only runs there.
    if (owner.queueMode) {
      ((SiteQueue)owner).lockManager.unlock();
    }
  }
}
