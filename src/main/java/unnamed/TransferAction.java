/*
 * Menu action that has the owning session transfer its selected files; whether it is enabled comes
 * from the static Session.canQueue() each time it is asked.
 */
package unnamed;

import java.awt.event.ActionEvent;

import resources.bundle.StringUtil;

public final class TransferAction
  extends MenuAction
{
  public final Session owner;

  public TransferAction(Session session)
  {
    super(StringUtil.tran("TransferCopy"), MainController.transferIcon, StringUtil.tran("TransferCopy the selected files"), null, "transfer");

    owner = session;
  }

  @Override
  public final void actionPerformed(ActionEvent event)
  {
    owner.transferSelected();
  }

  @Override
  public final boolean isEnabled()
  {
    return Session.canQueue();
  }
}
