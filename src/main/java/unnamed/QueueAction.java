/*
 * A menu entry that queues the active pane's selected files for the folder shown on the other
 * side, through Session's static queue methods.
 */
package unnamed;

import java.awt.event.ActionEvent;

import resources.bundle.StringUtil;

public final class QueueAction
  extends MenuAction
{
  public final Session owner;

  public QueueAction(Session session)
  {
    super(StringUtil.tran("Queue"), MainController.queueIcon, StringUtil.tran("EnQueue the selected files"), null, "queue");

    owner = session;
  }

  @Override
  public final void actionPerformed(ActionEvent event)
  {
    // This is static, so the active pane's selection is queued whichever pane owns this entry.
    Session.queueSelected();
  }

  @Override
  public final boolean isEnabled()
  {
    return Session.canQueue();
  }
}
