/*
 * A menu entry that opens the properties dialog for the pane's selection through
 * Session.showProperties, either plain or queued as chosen when it is built. It is enabled only
 * while the pane's table has a selected row.
 */
package unnamed;

import java.awt.event.ActionEvent;

import resources.bundle.StringUtil;

public final class PropertiesAction
  extends MenuAction
{
  private boolean changeProperties = false;
  public final Session owner;

  public PropertiesAction(Session session, boolean changeProperties)
  {
    // The flag picks both the title and the command key, so the queued entry reads "Change
    // Properties..." and uses queue_change_properties.
    super(
      (changeProperties ? StringUtil.tran("Change Properties") : StringUtil.tran("Properties")) +
      "...",
      null,
      StringUtil.tran("Show the properties of the selected files"),
      null,
      changeProperties ? "queue_change_properties" : "properties");

    owner = session;
    this.changeProperties = changeProperties;
  }

  @Override
  public final void actionPerformed(ActionEvent event)
  {
    // The first tab is always shown here; PropertiesTabAction lets callers pick another.
    owner.showProperties(changeProperties, 0);
  }

  @Override
  public final boolean isEnabled()
  {
    // Row 0 is the ".." entry and counts as a selection here; showProperties then uses that parent
    // node.
    if ((owner.table != null) && (owner.table.getSelectedRow() >= 0)) {
      return true;
    }
    return false;
  }
}
