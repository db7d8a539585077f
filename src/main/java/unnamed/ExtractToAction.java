/*
 * Menu action "Extract To..." that asks for a target directory and extracts its archive node
 * there. A local selection gets a directory chooser opened at the selected node's folder. A remote
 * selection gets a dialog listing the locked nodes of a queue session and then the selected node's
 * siblings, and the chosen path becomes the target. Nothing happens without a selection or on
 * cancel.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.List;
import java.util.Vector;

import javax.swing.JFileChooser;

import resources.bundle.StringUtil;

public final class ExtractToAction
  extends MenuAction
{
  public TreeNode file = null;
  public final Session owner;

  public ExtractToAction(Session session, TreeNode file)
  {
    super(StringUtil.tran("Extract To") + "...", null, null, null, "extract_to");

    owner = session;
    this.file = file;
  }

  @Override
  public final void actionPerformed(ActionEvent event)
  {
    TreeNode current = owner.selectedNode();
    if (current == null) {
      return;
    }
    // Local nodes map to files, so the system chooser, limited to a single directory, picks the
    // target.
    if (current.isLocal())
    {
      File directory = current.toFile();

      JFileChooser chooser = new JFileChooser(directory);
      chooser.setMultiSelectionEnabled(false);
      chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

      int choice = chooser.showOpenDialog(MainController.getInstance().mainFrame);
      // Cancelling does nothing.
      if (choice == JFileChooser.APPROVE_OPTION)
      {
        File selectedFile = chooser.getSelectedFile();
        // extractTo takes an ArchiveNode, so file must be one here or the cast fails.
        owner.extractTo((ArchiveNode)file, TreeNode.fromFile(selectedFile));
      }
    }
    else
    {
      TreeNode remoteNode = owner.selectedNode();
      if (remoteNode == null) {
        return;
      }

      // Offer the lock list entries, then the parent's children, as target directories.
      List children = remoteNode.getParent().getChildren();
      // Only a SiteQueue, in queue mode, has locks; the casts rely on that.
      int count = owner.queueMode ? ((SiteQueue)owner).lockManager.size() : 0;
      Vector targets = new Vector();
      for (int i = 0; i < count; i++)
      {
        TreeNode lockedNode = (TreeNode)((SiteQueue)owner).lockManager.getElementAt(i);
        if (lockedNode != null) {
          targets.add(lockedNode.getPath());
        }
      }
      for (int i = 0; i < children.size(); i++) {
        targets.add(((TreeNode)children.get(i)).getPath());
      }

      // Options keep the order of targets: e.g. two locks and three siblings give five options,
      // the locked paths first.
      Object[] options = new Object[targets.size()];
      targets.toArray(options);

      // The selected node's path is preselected; it can be typed over only outside queue mode, and
      // in queue mode must be picked from the list.
      DialogLocator dialog = new DialogLocator(MainController.getInstance().mainFrame,
        true,
        StringUtil.tran("Extract to"),
        StringUtil.tran("Please input the target directory"),
        options,
        owner.selectedNode().getPath(),
        !owner.queueMode);

      dialog.setVisible(true);
      // result is 0 only after OK; the chosen path is combined with remoteNode, which must be a
      // BucketInfo for the cast.
      if (dialog.result == 0)
      {
        BucketInfo target = BucketInfo.withPath((BucketInfo)remoteNode, dialog.path);
        owner.extract(file, target);
      }
    }
  }
}
