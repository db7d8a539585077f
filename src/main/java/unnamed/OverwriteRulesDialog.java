package unnamed;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import resources.bundle.StringUtil;

/**
 * The site's rule for a transfer whose target already exists, kept in the site's properties under
 * RULE_KEY. OK stores the chosen rule; changed tells that it differs from the one before.
 */
public class OverwriteRulesDialog extends JDialog
{
    public static final String RULE_KEY = "overwriteRule"; //NOI18N

    /**
     * The rules, the first one the default.
     */
    public static final String[] RULES = {"Ask", "Overwrite", "Skip", "Rename", "Resume"}; //NOI18N

    public boolean changed = false;

    public OverwriteRulesDialog(JFrame owner, boolean modal, Site site)
    {
        super(owner, StringUtil.tran("Site_Overwrite_Rules"), modal);

        // With no rule stored, "Ask" is selected.
        Object current = site.getProperties().getOrDefault(RULE_KEY, RULES[0]);
        ButtonGroup group = new ButtonGroup();
        JPanel choices = new JPanel(new GridLayout(0, 1));
        choices.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
        choices.add(new JLabel(StringUtil.tran("When the target file exists:")));
        for (String rule : RULES)
        {
            // The label is translated, but the action command keeps the rule itself, so the stored
            // value does not depend on the language.
            JRadioButton button = new JRadioButton(StringUtil.tran(rule), rule.equals(current));
            button.setActionCommand(rule);
            group.add(button);
            choices.add(button);
        }

        getContentPane().add(choices, BorderLayout.CENTER);
        getContentPane().add(DialogLocator.okCancel(this, e -> {
            String rule = group.getSelection().getActionCommand();
            // Choosing the stored rule again writes nothing and changed stays false; "Skip" kept
            // as "Skip" leaves the properties alone.
            if (!rule.equals(current))
            {
                site.getProperties().put(RULE_KEY, rule);
                changed = true;
            }
        }), BorderLayout.SOUTH);
        // Packed after all rows are added, so the dialog fits them.
        pack();
    }
}
