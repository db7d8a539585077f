/*
 * Menu action "Copy Torrent URL" with key "copy_s3_torrent_url_to_clipboard"; it asks its session
 * to copy a URL of kind 2.
 */
package unnamed;

import java.awt.event.ActionEvent;

import resources.bundle.StringUtil;

public final class CopyTorrentUrlAction
  extends MenuAction
{
  public final Session owner;

  public CopyTorrentUrlAction(Session session)
  {
    super(StringUtil.tran("Copy Torrent URL"), null, null, null, "copy_s3_torrent_url_to_clipboard");

    owner = session;
  }

  @Override
  public final void actionPerformed(ActionEvent event)
  {
    owner.copyUrl(2);
  }
}
