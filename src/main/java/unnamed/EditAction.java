/*
 * Menu action "Edit" that opens the single selected file through its session, asking first when
 * the file is larger than the edit size limit.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

import resources.bundle.StringUtil;

public final class EditAction
  extends MenuAction
{
  public final Session owner;

  public EditAction(Session session)
  {
    super(StringUtil.tran("Edit"), MainController.editIcon, StringUtil.tran("Edit the selected file"), null, "edit");

    owner = session;
  }

  @Override
  public final void actionPerformed(ActionEvent event)
  {
    int row = owner.table.getSelectedRow();
    // Needs exactly one selected row with an index above 0, so row 0 is never edited; column 0 of
    // the row holds its TreeNode.
    if ((owner.table.getSelectedRowCount() == 1) && (row > 0))
    {
      TreeNode node = (TreeNode)owner.table.getValueAt(row, 0);
      if (node != null)
      {
        // Non-file nodes are skipped without a message.
        if (!node.isFile()) {
          return;
        }
        // A size equal to the limit edits at once; only a strictly larger size asks first.
        if (node.getSize() > MainController.editSizeLimit)
        {
          int answer = JOptionPane.showConfirmDialog(MainController.getInstance().mainFrame,
            StringUtil.tran("The file's size is quite big") + ": " + SwingUtil.formatSize(node.getSize()) + ", " +
            StringUtil.tran("are you sure to edit it?"),
            StringUtil.tran("Confirm Editing"),
            JOptionPane.YES_NO_OPTION);
          // Closing the dialog answers CLOSED_OPTION, and editing still goes ahead then.
          if (answer == JOptionPane.NO_OPTION) {
            return;
          }
        }
        owner.edit(node);
      }
    }
  }

  @Override
  public final boolean isEnabled()
  {
    // In queue mode it is enabled only while connected; outside queue mode it is always enabled.
    if ((owner.queueMode) && (!owner.isConnected())) {
      return false;
    }
    return true;
  }
}
