package unnamed;

import java.awt.event.ActionEvent;

/**
 * Handles Enter by submitting; the label is not translated.
 */
public final class Session$69
  extends MenuAction
{
  public final Session owner;

  public Session$69(Session session)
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
