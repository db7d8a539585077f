/*
 * Menu action "Manage CloudFront Distributions..." with key "list_distribution"; it asks its
 * session to list the distributions.
 */
package unnamed;

import java.awt.event.ActionEvent;

import resources.bundle.StringUtil;

public final class DistributionsAction
  extends MenuAction
{
  public final Session owner;

  public DistributionsAction(Session session)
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
