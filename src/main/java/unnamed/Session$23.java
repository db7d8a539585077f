package unnamed;

import java.awt.event.ActionEvent;

import resources.bundle.StringUtil;

/**
 * Move-to action; queued is passed on to moveTo.
 */
public final class Session$23
  extends MenuAction
{
  public boolean queued = false;
  public final Session owner;

  public Session$23(Session session, boolean queued)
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
