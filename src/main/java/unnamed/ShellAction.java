/*
 * A menu action that, when chosen, asks the Session it was built with to open a new shell console;
 * its label and tip are looked up through StringUtil.tran.
 */
package unnamed;

import java.awt.event.ActionEvent;

import resources.bundle.StringUtil;

public final class ShellAction
  extends MenuAction
{
  public final Session owner;

  public ShellAction(Session session)
  {
    super(StringUtil.tran("New Shell Console"),
      null,
      StringUtil.tran("Open a new shell console window"),
      null,
      "shell");

    owner = session;
  }

  @Override
  public final void actionPerformed(ActionEvent event)
  {
    owner.openShellConsole();
  }
}
