/*
 * Asks for a command and queues it for the folder the pane shows; the answer goes to the message
 * log.
 */
package unnamed;

import java.awt.event.ActionEvent;

import resources.bundle.StringUtil;

public final class SendCommandAction
  extends MenuAction
{
  public final Session owner;

  public SendCommandAction(Session session)
  {
    super(StringUtil.tran("Send command") + "...", null, null, null, "queue_send_command");

    owner = session;
  }

  @Override
  public final void actionPerformed(ActionEvent event)
  {
    owner.sendCommand();
  }
}
