package unnamed;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;

import resources.bundle.StringUtil;

/**
 * A window, not modal, that shows the steps of a request that runs on: its message, a moving bar
 * until stopProgress, and the action's button and Close, which both close it.
 */
public final class ProgressDialog extends JDialog
{
    /**
     * Six rows by 40 columns set the size pack gives the message.
     */
    private final JTextArea message = new JTextArea(6, 40);

    private final JProgressBar bar = new JProgressBar();

    private final JButton action;

    private final JButton close = new JButton(StringUtil.tran("Close")); //NOI18N

    public ProgressDialog(JDialog owner, String title, String button)
    {
        // Not modal, so the owner stays usable while the request runs.
        super(owner, title, false);
        action = new JButton(button);
        // Both buttons only close the window; closing does not stop the request.
        action.addActionListener(e -> closeDialog());
        close.addActionListener(e -> closeDialog());
        message.setEditable(false);
        message.setLineWrap(true);
        message.setWrapStyleWord(true);
        // Not opaque, so the read-only text blends into the dialog instead of looking like a
        // field.
        message.setOpaque(false);
        bar.setIndeterminate(true);

        JPanel buttons = new JPanel();
        buttons.add(action);
        buttons.add(close);
        JPanel content = new JPanel(new BorderLayout(6, 6));
        content.setBorder(BorderFactory.createEmptyBorder(9, 9, 9, 9));
        content.add(message, BorderLayout.NORTH);
        content.add(bar, BorderLayout.CENTER);
        content.add(buttons, BorderLayout.SOUTH);
        setContentPane(content);
        pack();
    }

    public void setMessage(String text)
    {
        message.setText(text);
    }

    public void stopProgress()
    {
        // The bar stops moving and stays where it stands.
        bar.setIndeterminate(false);
    }

    /**
     * Enables or disables the action's button and Close.
     */
    public void setButtonsEnabled(boolean actionEnabled, boolean closeEnabled)
    {
        action.setEnabled(actionEnabled);
        close.setEnabled(closeEnabled);
    }

    public void closeDialog()
    {
        dispose();
    }
}
