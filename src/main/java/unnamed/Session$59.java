package unnamed;

import java.awt.event.ActionEvent;

import resources.bundle.StringUtil;

/**
 * Executes the selected file.
 */
public final class Session$59
  extends MenuAction
{
  public final Session owner;

  public Session$59(Session session)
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
