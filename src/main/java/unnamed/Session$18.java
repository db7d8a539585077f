package unnamed;

import java.awt.event.ActionEvent;

import resources.bundle.StringUtil;

/**
 * Search action that opens the owning session's search.
 */
public final class Session$18
  extends MenuAction
{
  public final Session owner;

  public Session$18(Session session)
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
