/*
 * Menu entry for one program of the Open With menu, labelled with the program's name, with the
 * icon of its path as a tree node. It opens the file through Session's static openWith.
 */
package unnamed;

import java.awt.event.ActionEvent;

public final class OpenWithAction
  extends MenuAction
{
  private ProgramEntry program;
  private TreeNode file;
  public final Session owner;

  public OpenWithAction(Session session, ProgramEntry program, TreeNode file)
  {
    super(program.name,
      MainController.getInstance().getIconProvider().getIcon(TreeNode.parse(program.path)),
      program.name,
      null,
      "open_program");
    owner = session;
    this.program = program;
    this.file = file;
  }

  @Override
  public final void actionPerformed(ActionEvent event)
  {
    Session.openWith(program, file);
  }

  @Override
  public final boolean isEnabled()
  {
    // Enabled only while Session.canQueue returns true.
    return Session.canQueue();
  }
}
