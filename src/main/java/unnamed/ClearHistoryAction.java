/*
 * Menu action with MainController's clear-history icon; when chosen, it calls Session.clearHistory
 * on its session.
 */
package unnamed;

import java.awt.event.ActionEvent;

import resources.bundle.StringUtil;

public final class ClearHistoryAction
  extends MenuAction
{
  public final Session owner;

  public ClearHistoryAction(Session session)
  {
    super(StringUtil.tran("Clear All History"), MainController.clearHistoryIcon, null, null, "clear_all_history");

    owner = session;
  }

  @Override
  public final void actionPerformed(ActionEvent event)
  {
    owner.clearHistory();
  }
}
