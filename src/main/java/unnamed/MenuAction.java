package unnamed;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.KeyStroke;

/**
 * An action of a pane, shown as a menu entry or a button.
 */
public abstract class MenuAction extends AbstractAction
{
    public MenuAction(String name, Icon icon, String tooltip, KeyStroke accelerator, String commandKey)
    {
        // Any of icon, tooltip, accelerator or command key may be null; the action then has none.
        super(name, icon);

        putValue(SHORT_DESCRIPTION, tooltip);
        putValue(ACCELERATOR_KEY, accelerator);
        putValue(ACTION_COMMAND_KEY, commandKey);
    }
}
