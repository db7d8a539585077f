/*
 * Menu action "Delete" that asks its session to delete the selection, either queued or at once;
 * the queued flag picks both the action key and the kind of delete.
 */
package unnamed;

import java.awt.event.ActionEvent;

import resources.bundle.StringUtil;

public final class DeleteAction
  extends MenuAction
{
  public boolean queued = false;
  public final Session owner;

  public DeleteAction(Session session, boolean queued)
  {
    super(StringUtil.tran("Delete"),
      null,
      StringUtil.tran("Permanently delete the selected file"),
      null,
      queued ? "queue_delete_file" : "delete_file");

    owner = session;
    this.queued = queued;
  }

  @Override
  public final void actionPerformed(ActionEvent event)
  {
    owner.delete(queued);
  }

  @Override
  public final boolean isEnabled()
  {
    // Enabled exactly when the session reports that the selection can be deleted.
    return owner.canDelete();
  }
}
