/*
 * A History menu action whose own action does nothing. It is disabled only when the session has no
 * selected node and is not connected; if either is present, it is enabled.
 */
package unnamed;

import java.awt.event.ActionEvent;

import resources.bundle.StringUtil;

public final class HistoryButtonAction
  extends MenuAction
{
  public final Session owner;

  public HistoryButtonAction(Session session)
  {
    super(StringUtil.tran("History"), MainController.historyIcon, StringUtil.tran("History"), null, "history");

    owner = session;
  }

  @Override
  public final void actionPerformed(ActionEvent event) {}

  @Override
  public final boolean isEnabled()
  {
    if ((owner.selectedNode() == null) && (!owner.isConnected())) {
      return false;
    }
    return true;
  }
}
