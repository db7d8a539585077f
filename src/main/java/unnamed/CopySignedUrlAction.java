/*
 * Menu action "Copy Signed URL..." with key "copy_s3_signed_url_to_clipboard"; it asks its session
 * to copy a URL of kind 3.
 */
package unnamed;

import java.awt.event.ActionEvent;

import resources.bundle.StringUtil;

public final class CopySignedUrlAction
  extends MenuAction
{
  public final Session owner;

  public CopySignedUrlAction(Session session)
  {
    super(StringUtil.tran("Copy Signed URL") + "...", null, null, null, "copy_s3_signed_url_to_clipboard");

    owner = session;
  }

  @Override
  public final void actionPerformed(ActionEvent event)
  {
    owner.copyUrl(3);
  }
}
