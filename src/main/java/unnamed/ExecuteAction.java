/*
 * Menu action "Execute" with a tooltip; it asks its session to execute the selected file.
 */
package unnamed;

import java.awt.event.ActionEvent;

import resources.bundle.StringUtil;

public final class ExecuteAction
  extends MenuAction
{
  public final Session owner;

  public ExecuteAction(Session session)
  {
    super(StringUtil.tran("Execute"), null, StringUtil.tran("Execute the selected file"), null, "execute");

    owner = session;
  }

  @Override
  public final void actionPerformed(ActionEvent event)
  {
    owner.execute();
  }
}
