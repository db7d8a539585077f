/*
 * Opens the pane's file-name search, which takes a pattern with * and ? as wildcards and goes to
 * the folder of the match the user picks.
 */
package unnamed;

import java.awt.event.ActionEvent;

import resources.bundle.StringUtil;

public final class SearchAction
  extends MenuAction
{
  public final Session owner;

  public SearchAction(Session session)
  {
    super(StringUtil.tran("Search") + "...", MainController.searchIcon, null, null, "search");

    owner = session;
  }

  @Override
  public final void actionPerformed(ActionEvent event)
  {
    owner.search();
  }
}
