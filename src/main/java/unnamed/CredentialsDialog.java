/*
 * Modal dialog, titled with the user label, that asks for a user name and one of the given
 * schemes. OK copies the text field and the selected scheme into the public fields, and either
 * button disposes the dialog. Callers show it, then read userName and scheme; setHint can add text
 * under the form.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import resources.bundle.StringUtil;

/**
 * Asks for a user name and a scheme. userName stays null when the dialog is cancelled.
 */
public class CredentialsDialog extends JDialog
{
    public String userName = null;

    /**
     * Set only by OK, together with userName; it is also null when schemes was empty and nothing
     * is selected.
     */
    public String scheme = null;

    private final JTextField userField = new JTextField(20);

    private final JComboBox schemeCombo;

    private final JLabel hintLabel = new JLabel();

    public CredentialsDialog(JFrame owner, String userLabel, String schemeLabel, String[] schemes)
    {
        super(owner, userLabel, true);
        schemeCombo = new JComboBox(schemes);

        // Two columns with 3-pixel gaps, so each label sits left of its field and each added pair
        // makes a new row.
        JPanel form = new JPanel(new GridLayout(0, 2, 3, 3));
        form.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
        form.add(new JLabel(userLabel));
        form.add(userField);
        form.add(new JLabel(schemeLabel));
        form.add(schemeCombo);

        hintLabel.setBorder(BorderFactory.createEmptyBorder(0, 6, 0, 6));

        getContentPane().add(form, BorderLayout.NORTH);
        getContentPane().add(hintLabel, BorderLayout.CENTER);
        getContentPane().add(DialogLocator.okCancel(this, e -> {
            userName = userField.getText();
            scheme = (String) schemeCombo.getSelectedItem();
        }), BorderLayout.SOUTH);
        // Packing comes before centering so that center works from the packed size rather than an
        // unsized window.
        pack();
        DialogLocator.center(owner, this);
    }

    /**
     * Shows a hint (HTML allowed) under the fields.
     */
    public void setHint(String hint)
    {
        hintLabel.setText(hint);
        // Repacks so a longer or multi-line hint gets room.
        pack();
    }
}
