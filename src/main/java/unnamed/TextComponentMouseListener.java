package unnamed;

import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.text.JTextComponent;

import resources.bundle.StringUtil;

/**
 * The right-click menu of a text field: Cut, Copy, Paste and Select All.
 */
public class TextComponentMouseListener extends MouseAdapter
{
    private final JPopupMenu menu = new JPopupMenu();

    /**
     * Each text component gets its own menu, and the menu acts on that component alone.
     */
    public TextComponentMouseListener(JTextComponent text)
    {
        // These are translation keys, not display text; "Select_All" is a key as written.
        add("Cut", e -> text.cut()); //NOI18N
        add("Copy", e -> text.copy()); //NOI18N
        add("Paste", e -> text.paste()); //NOI18N
        add("Select_All", e -> text.selectAll()); //NOI18N
    }

    /**
     * Items appear in the order they are added.
     */
    private void add(String key, ActionListener listener)
    {
        JMenuItem item = new JMenuItem(StringUtil.tran(key));
        item.addActionListener(listener);
        menu.add(item);
    }

    @Override
    public void mousePressed(MouseEvent e)
    {
        showMenu(e);
    }

    @Override
    public void mouseReleased(MouseEvent e)
    {
        showMenu(e);
    }

    // the popup trigger comes with the press on some systems and with the release on others
    private void showMenu(MouseEvent e)
    {
        if (e.isPopupTrigger())
            menu.show(e.getComponent(), e.getX(), e.getY());
    }
}
