package unnamed;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/**
 * Gaining focus makes the owning session active.
 */
public final class Session$48
  extends FocusAdapter
{
  public final Session owner;

  public Session$48(Session session)
  {
    owner = session;
  }

  @Override
  public final void focusGained(FocusEvent event)
  {
    owner.activate();
  }

  @Override
  public final void focusLost(FocusEvent event) {}
}
