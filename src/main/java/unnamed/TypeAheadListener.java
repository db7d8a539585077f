/*
 * Lets typing a letter or digit in the session's table select the next row whose name begins with
 * it.
 */
package unnamed;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

public final class TypeAheadListener
  extends KeyAdapter
{
  public final Session owner;

  public TypeAheadListener(Session session)
  {
    owner = session;
  }

  @Override
  public final void keyReleased(KeyEvent event)
  {
    // Modified keys do nothing here.
    if ((event.isControlDown()) || (event.isAltDown()) || (event.isMetaDown())) {
      return;
    }
    int keyCode = event.getKeyCode();
    // '/' moves focus to the search field.
    if (keyCode == KeyEvent.VK_SLASH)
    {
      owner.searchField.requestFocus();
      return;
    }
    // Only A–Z and 0–9 start a jump.
    if (((keyCode < KeyEvent.VK_A) || (keyCode > KeyEvent.VK_Z)) && ((keyCode < KeyEvent.VK_0) || (keyCode > KeyEvent.VK_9))) {
      return;
    }
    // Jump to the next row whose name starts with the typed letter or digit.
    for (int row = owner.lastMatchRow + 1; row < owner.table.getRowCount(); row++)
    {
      TreeNode node = (TreeNode)owner.table.getValueAt(row, 0);
      if (node != null)
      {
        String name = node.getName();
        if ((name != null) && (name.length() > 0))
        {
          String firstChar = name.substring(0, 1).toUpperCase();
          // The VK codes for A–Z and 0–9 equal their ASCII characters, so releasing B yields "B",
          // which the session's collator matches against the name's upper-cased first letter.
          String typedChar = String.valueOf((char)keyCode);
          if (owner.collator.compare(typedChar, firstChar) == 0)
          {
            SwingUtil.selectRow(owner.table, row);
            owner.lastMatchRow = row;
            return;
          }
        }
      }
    }
  }
}
