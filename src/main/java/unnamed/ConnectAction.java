/*
 * Action that connects its session: choosing it calls Session.activate, and it is enabled only
 * while the session is neither connected nor connecting.
 */
package unnamed;

import java.awt.event.ActionEvent;

import resources.bundle.StringUtil;

public final class ConnectAction
  extends MenuAction
{
  public final Session owner;

  public ConnectAction(Session session)
  {
    super(StringUtil.tran("Connect"), MainController.connectIcon, StringUtil.tran("Connect"), null, "connect_popup");

    owner = session;
  }

  @Override
  public final void actionPerformed(ActionEvent event)
  {
    owner.activate();
  }

  @Override
  public final boolean isEnabled()
  {
    if ((!owner.isConnected()) && (!owner.isConnecting())) {
      return true;
    }
    return false;
  }
}
