/*
 * Menu and popup entry New Tab whose action only calls activate on the session it was built for.
 */
package unnamed;

import java.awt.event.ActionEvent;

import resources.bundle.StringUtil;

public final class NewTabAction
  extends MenuAction
{
  public final Session owner;

  public NewTabAction(Session session)
  {
    super(StringUtil.tran("New Tab"), MainController.newTabIcon,
      StringUtil.tran("New Tab"),
      null, "new_tab_popup");

    owner = session;
  }

  @Override
  public final void actionPerformed(ActionEvent event)
  {
    owner.activate();
  }
}
