/*
 * Menu action whose query and direct flag are passed to Session.searchWeb when it is chosen.
 */
package unnamed;

import java.awt.event.ActionEvent;

import resources.bundle.StringUtil;

public final class WebSearchAction
  extends MenuAction
{
  public boolean direct = false;
  public String query = "";
  public final Session owner;

  public WebSearchAction(Session session, String query, boolean direct)
  {
    // A direct entry shows the query, cut when it is longer than 9 characters, so "spreadshe..."
    // is shown for "spreadsheet"; otherwise the label is Edit Search....
    super(!direct ? StringUtil.tran("Edit Search") + "..." :
      StringUtil.tran("Search Web") + " \"" + (query.length() > 9 ? query.substring(0, 9) + "..." : query) + "\"",
      null,
      StringUtil.tran("Search Web") + " " + query,
      null,
      direct ? "search_web_direct" : "search_web_indirect");

    owner = session;
    this.direct = direct;
    this.query = query;
  }

  @Override
  public final void actionPerformed(ActionEvent event)
  {
    Session.searchWeb(query, direct);
  }
}
