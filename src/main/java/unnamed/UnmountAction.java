/*
 * Menu action bound at construction to one mount, which choosing it passes to the owning session's
 * unmount.
 */
package unnamed;

import java.awt.event.ActionEvent;

import resources.bundle.StringUtil;

public final class UnmountAction
  extends MenuAction
{
  private BucketInfo mount = null;
  public final Session owner;

  public UnmountAction(Session session, BucketInfo mount)
  {
    super(StringUtil.tran("Unmount"), null, null, null, null);

    owner = session;
    this.mount = mount;
  }

  @Override
  public final void actionPerformed(ActionEvent event)
  {
    owner.unmount(mount);
  }
}
