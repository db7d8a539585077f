/*
 * A history-menu entry that asks its pane to connect again to a site folder. The title shows the
 * site's name, and the tooltip shows the host alone for an anonymous site, else user@host.
 */
package unnamed;

import java.awt.event.ActionEvent;

import resources.bundle.StringUtil;

public final class ReconnectAction
  extends MenuAction
{
  public BucketInfo session = null;
  public final Session owner;

  public ReconnectAction(Session parent, BucketInfo bucketInfo)
  {
    super(StringUtil.tran("Reconnect") + ": " + bucketInfo.getSite().getName(),
      MainController.reconnectIcon,
      StringUtil.tran("Reconnect") + ": " + (
      ((Site)bucketInfo.getSite()).anonymous ? bucketInfo.getSite().getHost() : bucketInfo.getSite().getUsername() + "@" + bucketInfo.getSite().getHost()),
      null,
      "reconnect");
    owner = parent;
    session = bucketInfo;
  }

  @Override
  public final void actionPerformed(ActionEvent event)
  {
    // Passes true, unlike the site entry in SiteEntryAction, which passes false.
    owner.reconnect(session, true);
  }
}
