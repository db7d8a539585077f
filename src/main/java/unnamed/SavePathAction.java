/*
 * Saves the remote or the local folder as the start folder of the pane's site through
 * Session.savePath; the local pane's savePath does nothing.
 */
package unnamed;

import java.awt.event.ActionEvent;

import resources.bundle.StringUtil;

public final class SavePathAction
  extends MenuAction
{
  public boolean remote = false;
  public final Session owner;

  public SavePathAction(Session session, boolean remote)
  {
    super(StringUtil.tran("Save") + " " + (remote ? StringUtil.tran("Remote Path") : StringUtil.tran("Local Path")),
      null,
      null,
      null,
      remote ? "save_remote_path" : "save_local_path");

    owner = session;
    this.remote = remote;
  }

  @Override
  public final void actionPerformed(ActionEvent event)
  {
    owner.savePath(remote);
  }

  @Override
  public final boolean isEnabled()
  {
    // The remote entry is always enabled; the local one depends on the active pane, not on owner.
    if (!remote)
    {
      // A local path can only be saved while the active session shows a local directory.
      Session activeSession = (Session)MainController.getInstance().getActiveSession();
      // This is the folder the active pane shows, which is null before any navigation.
      TreeNode node = activeSession.selectedNode();
      if ((node != null) &&
        (!activeSession.selectedNode().remote) &&
        (activeSession.selectedNode() != null)) {
        return true;
      }
      return false;
    }
    return true;
  }
}
