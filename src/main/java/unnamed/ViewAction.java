/*
 * Menu action that has the owning session view the selected file.
 */
package unnamed;

import java.awt.event.ActionEvent;

import resources.bundle.StringUtil;

public final class ViewAction
  extends MenuAction
{
  public final Session owner;

  public ViewAction(Session session)
  {
    super(StringUtil.tran("View"), MainController.viewIcon, StringUtil.tran("View_the_selected_file"), null, "view");

    owner = session;
  }

  @Override
  public final void actionPerformed(ActionEvent event)
  {
    int row = owner.table.getSelectedRow();
    if ((owner.table.getSelectedRowCount() == 1) && (row > 0))
    {
      // Nothing happens for a folder or an empty cell; only a file node goes to the session's
      // view.
      TreeNode node = (TreeNode)owner.table.getValueAt(row, 0);
      if ((node != null) && (node.isFile())) {
        owner.view(node);
      }
    }
  }

  @Override
  public final boolean isEnabled()
  {
    // Disabled only while the session is in queue mode and not connected.
    if ((owner.queueMode) && (!owner.isConnected())) {
      return false;
    }
    return true;
  }
}
