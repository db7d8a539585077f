/*
 * Action with the untranslated label "Enter" and key "enter_pressed"; it makes its session submit.
 */
package unnamed;

import java.awt.event.ActionEvent;

public final class EnterAction
  extends MenuAction
{
  public final Session owner;

  public EnterAction(Session session)
  {
    super("Enter", null, null, null, "enter_pressed");

    owner = session;
  }

  @Override
  public final void actionPerformed(ActionEvent event)
  {
    owner.submit();
  }
}
