package unnamed;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import resources.bundle.StringUtil;

/**
 * The access logging of a distribution: on or off, the bucket that receives the logs (one of the
 * buckets, or another one typed in) and the prefix of their names.
 */
public final class LoggingPanel extends JPanel
{
    private final JCheckBox enabledBox;

    private final JComboBox bucketBox;

    private final JTextField prefixField = new JTextField();

    private final String defaultBucket;

    public LoggingPanel(String title, String[] buckets, String defaultBucket)
    {
        super(new BorderLayout());
        this.defaultBucket = defaultBucket;
        enabledBox = new JCheckBox(title);
        bucketBox = new JComboBox(buckets);
        // Editable, so a bucket not among the choices can be typed in.
        bucketBox.setEditable(true);

        // Two columns with 3-pixel gaps; the empty label fills the cell beside the check box so
        // each label stays beside its field.
        JPanel fields = new JPanel(new GridLayout(0, 2, 3, 3));
        fields.add(enabledBox);
        fields.add(new JLabel());
        fields.add(new JLabel(StringUtil.tran("Bucket"))); //NOI18N
        fields.add(bucketBox);
        fields.add(new JLabel(StringUtil.tran("Prefix"))); //NOI18N
        fields.add(prefixField);
        add(fields, BorderLayout.NORTH);
    }

    /**
     * Shows the logging; null: off, with the default bucket and no prefix.
     */
    public void setLogging(Credentials logging)
    {
        enabledBox.setSelected(logging != null);
        // defaultBucket may be absent from the choices; the editable box shows it anyway.
        bucketBox.setSelectedItem(logging == null ? defaultBucket : logging.bucket);
        prefixField.setText(logging == null ? "" : logging.prefix); //NOI18N
    }

    /**
     * The logging shown; null when it is off.
     */
    public Credentials getLogging()
    {
        // The bucket is taken as shown, typed text included; only the prefix is trimmed.
        return enabledBox.isSelected() ? new Credentials((String) bucketBox.getSelectedItem(), prefixField.getText().trim()) : null;
    }
}
