/*
 * Menu entry Mount External Bucket..., with no icon and no command key, that hands the work to the
 * session's mountExternalBucket.
 */
package unnamed;

import java.awt.event.ActionEvent;

import resources.bundle.StringUtil;

public final class MountAction
  extends MenuAction
{
  public final Session owner;

  public MountAction(Session session)
  {
    super(StringUtil.tran("Mount External Bucket") + "...", null, null, null, null);

    owner = session;
  }

  @Override
  public final void actionPerformed(ActionEvent event)
  {
    owner.mountExternalBucket();
  }
}
