/*
 * Menu entry Move to... that asks the session to move the selection, passing the queued flag set
 * at construction; the public flag can be changed afterwards.
 */
package unnamed;

import java.awt.event.ActionEvent;

import resources.bundle.StringUtil;

public final class MoveToAction
  extends MenuAction
{
  public boolean queued = false;
  public final Session owner;

  public MoveToAction(Session session, boolean queued)
  {
    super(StringUtil.tran("Move to") + "...", MainController.moveIcon, null, null, "move_to");

    owner = session;
    this.queued = queued;
  }

  @Override
  public final void actionPerformed(ActionEvent event)
  {
    owner.moveTo(queued);
  }
}
