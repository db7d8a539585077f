/*
 * Menu action labelled with the translated "Choose Program" text plus an ellipsis; choosing it
 * calls Session.chooseProgram.
 */
package unnamed;

import java.awt.event.ActionEvent;

import resources.bundle.StringUtil;

public final class ChooseProgramAction
  extends MenuAction
{
  public final Session owner;

  public ChooseProgramAction(Session session)
  {
    super(StringUtil.tran("Choose Program") + "...", null, null, null, "choose_program");

    owner = session;
  }

  @Override
  public final void actionPerformed(ActionEvent event)
  {
    owner.chooseProgram();
  }
}
