/*
 * One history entry as a menu action labelled with the file's label. Choosing it navigates the
 * session to that label, and a failure is logged rather than thrown.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.io.IOException;

public final class HistoryEntryAction
  extends MenuAction
{
  private TreeNode file;
  public final Session owner;

  public HistoryEntryAction(Session session, TreeNode file)
    throws IOException
  {
    super(file.getLabel(), null, null, null, "history_item");

    owner = session;
    this.file = file;
  }

  @Override
  public final void actionPerformed(ActionEvent event)
  {
    try
    {
      owner.navigate(file.getLabel());
      return;
    }
    catch (IOException e)
    {
      Session.log.error(e);
      return;
    }
  }
}
