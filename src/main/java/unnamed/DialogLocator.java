package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import resources.bundle.StringUtil;

/**
 * Places dialogs, and converts the tables and texts that sites store. An instance is the dialog
 * that asks for a path: the options to choose from, or, when it is editable, a path to type.
 */
public class DialogLocator extends JDialog
{
    /**
     * 0 when the dialog was closed by OK.
     */
    public int result = -1;

    /**
     * The path chosen by OK.
     */
    public String path;

    /**
     * The given path is preselected. When the dialog is editable, the user may type a path that is
     * not among the options.
     */
    public DialogLocator(JFrame owner, boolean modal, String title, String message, Object[] options, String path,
        boolean editable)
    {
        super(owner, title, modal);

        JComboBox choices = new JComboBox(options);
        choices.setEditable(editable);
        choices.setSelectedItem(path);

        JPanel form = new JPanel(new BorderLayout(0, 6));
        form.setBorder(BorderFactory.createEmptyBorder(8, 8, 0, 8));
        form.add(new JLabel(message), BorderLayout.NORTH);
        form.add(choices, BorderLayout.CENTER);
        add(form, BorderLayout.CENTER);
        add(okCancel(this, e -> {
            // Only OK sets result to 0. Cancel or closing the window leaves it at -1.
            result = 0;
            // An editable combo holds the typed text in its editor, even before that text becomes
            // the selection. The value is trimmed, and a null item becomes "null".
            this.path = String.valueOf(editable ? choices.getEditor().getItem() : choices.getSelectedItem()).trim();
        }), BorderLayout.SOUTH);
        pack();
        center(owner, this);
    }

    /**
     * Centers a window on the screen.
     */
    public static void center(Component window)
    {
        center(null, window);
    }

    /**
     * Centers a window over its parent, or on the screen when the parent is null or hidden.
     */
    public static void center(Component parent, Component window)
    {
        Rectangle area;

        if (parent != null && parent.isShowing())
            area = parent.getBounds();
        else
            area = new Rectangle(Toolkit.getDefaultToolkit().getScreenSize());

        Dimension size = window.getSize();
        // Example: on a 1920x1080 screen, a 400x300 window goes to (760, 390). A window larger
        // than the area gets a negative offset.
        window.setLocation(area.x + (area.width - size.width) / 2, area.y + (area.height - size.height) / 2);
    }

    /**
     * The OK and Cancel buttons of a dialog: OK runs the action, then either one closes the dialog.
     */
    public static JPanel okCancel(JDialog dialog, ActionListener ok)
    {
        JButton okButton = new JButton(StringUtil.tran("ok")); //NOI18N
        // The action runs before dispose, so it can still read the dialog's fields.
        okButton.addActionListener(e -> {
            ok.actionPerformed(e);
            dialog.dispose();
        });
        JButton cancel = new JButton(StringUtil.tran("cancel")); //NOI18N
        cancel.addActionListener(e -> dialog.dispose());
        // Pressing Enter in the dialog presses OK.
        dialog.getRootPane().setDefaultButton(okButton);

        JPanel buttons = new JPanel();
        buttons.add(okButton);
        buttons.add(cancel);
        return buttons;
    }

    /**
     * Rows are separated by ';' and cells by ',': "a,b,c,d;e,f,g,h".
     */
    public static String tableToString(int[][] table)
    {
        StringBuilder ret = new StringBuilder();

        for (int row = 0; row < table.length; row++)
        {
            // The separator goes only between rows, so an empty table gives "".
            if (row > 0)
                ret.append(';');

            for (int col = 0; col < table[row].length; col++)
            {
                if (col > 0)
                    ret.append(',');
                ret.append(table[row][col]);
            }
        }

        return ret.toString();
    }

    /**
     * Reads what tableToString() wrote; missing or malformed cells are 0.
     */
    public static int[][] parseTable(String text, int columns)
    {
        // The limit -1 keeps trailing empty rows, so "1;" gives two rows. An empty text gives one
        // row.
        String[] rows = text.split(";", -1);
        int[][] table = new int[rows.length][columns];

        for (int row = 0; row < rows.length; row++)
        {
            // Cells beyond the column count are ignored, and missing cells stay 0. Example:
            // parseTable("1,2;3", 4) gives {{1,2,0,0},{3,0,0,0}}.
            String[] cells = rows[row].split(",");

            for (int col = 0; col < columns && col < cells.length; col++)
                table[row][col] = IntParser.parseInt(cells[col], 0);
        }

        return table;
    }

    /**
     * Replaces every literal occurrence. Unlike String.replaceAll, from is not treated as a
     * regular expression.
     */
    public static String replaceAll(String text, String from, String to)
    {
        return text.replace(from, to);
    }
}
