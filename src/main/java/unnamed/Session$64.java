package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * A click moves keyboard focus to the table.
 */
public final class Session$64
  extends MouseAdapter
{
  public final Session owner;

  public Session$64(Session session)
  {
    owner = session;
  }

  @Override
  public final void mouseClicked(MouseEvent event)
  {
    owner.table.requestFocus();
  }
}
