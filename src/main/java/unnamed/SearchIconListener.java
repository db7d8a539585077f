/*
 * Handles clicks on the search field's icon. With text present, a click clears the text and the
 * filter and redraws the table; without text it only resets the icon, and the other mouse events
 * do nothing.
 */
package unnamed;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

public final class SearchIconListener
  implements MouseListener
{
  public final Session owner;

  public SearchIconListener(Session session)
  {
    owner = session;
  }

  public final void mouseEntered(MouseEvent event) {}

  public final void mouseExited(MouseEvent event) {}

  public final void mouseClicked(MouseEvent event)
  {
    // Clicking the search field's icon clears an active filter.
    if (owner.searchField.getText().length() > 0)
    {
      owner.searchField.setText("");
      // Passing the now-empty text sets the filter to "", which every name contains, so all rows
      // return.
      owner.applyFilter(owner.searchField.getText());
      owner.searchField.setIcon(MainController.searchIcon);
      owner.refreshView();
    }
    else
    {
      owner.searchField.setIcon(MainController.searchIcon);
    }
  }

  public final void mousePressed(MouseEvent event) {}

  public final void mouseReleased(MouseEvent event) {}
}
