/*
 * A Sites menu entry for one saved site: choosing it finds the active site queue, opening a window
 * first when there is none, and reconnects that queue to the site's remote path.
 */
package unnamed;

import java.awt.event.ActionEvent;

public final class SiteEntryAction
  extends MenuAction
{
  public Site connection = null;

  public SiteEntryAction(Session session, Site site)
  {
    // The label is the site name, or "<Empty Name>" when it is null or empty; the tip is the host
    // alone for anonymous sites, else user@host; the last argument is "connect" followed by that
    // same label.
    super(site.getName() != null && !site.getName().equals("") ? site.getName() : "<Empty Name>",
      null,
      site.anonymous ? site.getHost() : site.getUsername() + "@" + site.getHost(),
      null,
      "connect" + (site.getName() != null && !site.getName().equals("") ? site.getName() : "<Empty Name>"));

    connection = site;
  }

  @Override
  public final void actionPerformed(ActionEvent event)
  {
    MainController.getInstance();
    SiteQueue siteQueue = MainController.getActiveSiteQueue();
    if (siteQueue == null)
    {
      // No site window is open yet: open one, then look it up again.
      LogEvent lastLogEvent = MainController.getInstance().lastLogEvent;
      MainController.getInstance().windowManager.openWindow(true, lastLogEvent.getValue(), null, null, false);
      MainController.getInstance();
      siteQueue = MainController.getActiveSiteQueue();
      // If opening a window still yields no active queue, the action does nothing.
      if (siteQueue == null) {
        return;
      }
    }
    else
    {
      siteQueue.bringToFront();
    }
    // The site is reached at its remotePath, through a BucketInfo built for it.
    siteQueue.reconnect(BucketInfo.forSite(connection, connection.remotePath), false);
  }
}
