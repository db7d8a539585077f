/*
 * Opens the pane's properties dialog at a chosen tab, plain or queued; the pane's menu uses it
 * with tab 1 to open Permissions directly.
 */
package unnamed;

import java.awt.event.ActionEvent;

/**
 * Properties opened at the given tab; it has no command key.
 */
public final class PropertiesTabAction
  extends MenuAction
{
  private boolean queued = false;
  private int tab = 0;
  public final Session owner;

  public PropertiesTabAction(Session session, String title, boolean queued, int tab)
  {
    super(title, null, null, null, null);

    owner = session;
    this.queued = queued;
    this.tab = tab;
  }

  @Override
  public final void actionPerformed(ActionEvent event)
  {
    // A tab number past the last is clamped by showProperties to the last tab.
    owner.showProperties(queued, tab);
  }

  @Override
  public final boolean isEnabled()
  {
    if ((owner.table != null) && (owner.table.getSelectedRow() >= 0)) {
      return true;
    }
    return false;
  }
}
