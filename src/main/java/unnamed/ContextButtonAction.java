/*
 * Menu action labelled "Actions" with the actions icon, a tooltip and the key "actions";
 * performing it does nothing.
 */
package unnamed;

import java.awt.event.ActionEvent;

import resources.bundle.StringUtil;

public final class ContextButtonAction
  extends MenuAction
{
  public ContextButtonAction(Session session)
  {
    super(StringUtil.tran("Actions"), MainController.actionsIcon, StringUtil.tran("Perform actions with the selected item"),
      null,
      "actions");
  }

  @Override
  public final void actionPerformed(ActionEvent event) {}
}
