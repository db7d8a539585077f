package unnamed;

import java.awt.event.ActionEvent;

import resources.bundle.StringUtil;

/**
 * Opens the distribution list for the owning session.
 */
public final class Session$29
  extends MenuAction
{
  public final Session owner;

  public Session$29(Session session)
  {
    super(StringUtil.tran("Manage CloudFront Distributions") + "...", null, null, null, "list_distribution");

    owner = session;
  }

  @Override
  public final void actionPerformed(ActionEvent event)
  {
    owner.listDistributions();
  }
}
