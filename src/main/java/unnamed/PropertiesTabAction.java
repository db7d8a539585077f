package unnamed;

import java.awt.event.ActionEvent;

/**
 * Properties variant with an explicit mode and no command key.
 */
public final class PropertiesTabAction
  extends MenuAction
{
  private boolean queued = false;
  private int mode = 0;
  public final Session owner;

  public PropertiesTabAction(Session session, String title, boolean queued, int mode)
  {
    super(title, null, null, null, null);

    owner = session;
    this.queued = queued;
    this.mode = mode;
  }

  @Override
  public final void actionPerformed(ActionEvent event)
  {
    owner.showProperties(queued, mode);
  }

  @Override
  public final boolean isEnabled()
  {
    // Any selected row counts, including row 0.
    if ((owner.table != null) && (owner.table.getSelectedRow() >= 0)) {
      return true;
    }
    return false;
  }
}
