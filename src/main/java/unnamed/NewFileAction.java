/*
 * Menu entry that creates a new entry in the session's selected folder from a name and a path
 * given when it is built; the name is also its label and tooltip.
 */
package unnamed;

import java.awt.event.ActionEvent;

public final class NewFileAction
  extends MenuAction
{
  public String path = null;
  public String name = null;
  public final Session owner;

  public NewFileAction(Session session, String name, String path)
  {
    super(name, null, name, null, "new_file");

    owner = session;
    this.path = path;
    this.name = name;
  }

  @Override
  public final void actionPerformed(ActionEvent event)
  {
    owner.createEntry(owner.selectedNode(), name, path);
  }

  @Override
  public final boolean isEnabled()
  {
    // Disabled with nothing selected or with a file selected, so the entry follows the selection
    // and only acts on a folder.
    TreeNode node = owner.selectedNode();
    if (node == null) {
      return false;
    }
    if (!node.isDirectory()) {
      return false;
    }
    return true;
  }
}
