package unnamed;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Key listener on the search field.
 */
public final class SearchKeyListener
  extends KeyAdapter
{
  public final Session owner;

  public SearchKeyListener(Session session)
  {
    owner = session;
  }

  @Override
  public final void keyReleased(KeyEvent event)
  {
    // keyReleased runs after the field has taken the key, so its text already holds the character
    // typed.
    int keyCode = event.getKeyCode();
    // Escape returns focus to the table and leaves the filter as it is.
    if (keyCode == KeyEvent.VK_ESCAPE)
    {
      // Making the pane active first keeps the actions that work on the active pane on this one.
      owner.activate();
      owner.table.requestFocus();
      return;
    }
    // The clear icon is shown once there is text; clearing it happens in SearchIconListener.
    if (owner.searchField.getText().length() > 0) {
      owner.searchField.setIcon(MainController.clearSearchIcon);
    }
    // The filter is reapplied on every key release, including with empty text.
    owner.applyFilter(owner.searchField.getText());
    owner.refreshView();
  }
}
