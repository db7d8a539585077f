package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Listener that refreshes the owning session's file list on each action.
 */
public final class Session$20
  implements ActionListener
{
  public final Session owner;

  public Session$20(Session session)
  {
    owner = session;
  }

  public final void actionPerformed(ActionEvent event)
  {
    owner.refreshFiles();
  }
}
