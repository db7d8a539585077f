/*
 * Menu action "Disconnect/Unbundle" with the disconnect icon and the same text as tooltip; it
 * tells its session to disconnect.
 */
package unnamed;

import java.awt.event.ActionEvent;

import resources.bundle.StringUtil;

public final class DisconnectAction
  extends MenuAction
{
  public final Session owner;

  public DisconnectAction(Session session)
  {
    super(StringUtil.tran("Disconnect") + "/" + StringUtil.tran("Unbundle"), MainController.disconnectIcon,
      StringUtil.tran("Disconnect") + "/" + StringUtil.tran("Unbundle"), null, "disconnect");

    owner = session;
  }

  @Override
  public final void actionPerformed(ActionEvent event)
  {
    owner.disconnect();
  }

  @Override
  public final boolean isEnabled()
  {
    // Enabled while connected or still connecting, so it stays available during a connection
    // attempt; disabled only when neither holds.
    if ((!owner.isConnected()) && (!owner.isConnecting())) {
      return false;
    }
    return true;
  }
}
