/*
 * When the component it listens to gains focus, calls the owning session's activate(), which for a
 * SiteQueue also shows it as a tab and may reconnect. Losing focus does nothing.
 */
package unnamed;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

public final class TableFocusListener
  extends FocusAdapter
{
  public final Session owner;

  public TableFocusListener(Session session)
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
