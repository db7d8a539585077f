/*
 * A menu entry for one target folder that shows the folder's name, icon and path, and queues the
 * active pane's selection into it.
 */
package unnamed;

import java.awt.event.ActionEvent;

public final class QueueToAction
  extends MenuAction
{
  private TreeNode file = null;
  public final Session owner;

  public QueueToAction(Session session, TreeNode file)
  {
    // A remote folder gets the generic remote icon; a local one gets the icon for its own node.
    super(file.getName(),
      file.remote ? MainController.getInstance().getIconProvider().getRemoteIcon() : MainController.getInstance().getIconProvider().getIcon(file),
      file.getPath(),
      null,
      "queue_to");
    owner = session;
    this.file = file;
  }

  @Override
  public final void actionPerformed(ActionEvent event)
  {
    Session.queueTo(file);
  }

  @Override
  public final boolean isEnabled()
  {
    return Session.canQueue();
  }
}
