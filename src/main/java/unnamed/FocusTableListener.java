/*
 * Any mouse click on the component it listens to moves keyboard focus to the owning session's
 * table.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public final class FocusTableListener
  extends MouseAdapter
{
  public final Session owner;

  public FocusTableListener(Session session)
  {
    owner = session;
  }

  @Override
  public final void mouseClicked(MouseEvent event)
  {
    owner.table.requestFocus();
  }
}
