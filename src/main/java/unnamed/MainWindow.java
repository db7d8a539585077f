package unnamed;

import java.awt.BorderLayout;
import java.io.IOException;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

import resources.bundle.StringUtil;

/**
 * The CloudFront distributions of an S3 pane's account: New makes one of the pane's bucket, Edit
 * changes the selected one, Refresh lists them anew.
 */
public final class MainWindow extends JFrame
{
    public final DistributionList distributions = new DistributionList();

    private final JTable table = new JTable(distributions);

    private final Session pane;

    private final BucketInfo bucket;

    /**
     * The names of the site's buckets, the choices for the origin and the logs.
     */
    private String[] buckets = new String[0];

    /**
     * The window of the pane's distributions; New is offered when a bucket is given.
     */
    public MainWindow(Session pane, BucketInfo bucket)
    {
        super(StringUtil.tran("Manage CloudFront Distributions")); //NOI18N
        this.pane = pane;
        this.bucket = bucket;
        // One row at a time, the one edit opens.
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        JButton newButton = new JButton(StringUtil.tran("New")); //NOI18N
        // bucket.getName() in the handler below runs only when bucket is given, since New is
        // disabled otherwise.
        newButton.setEnabled(bucket != null);
        // buckets is read at the click, so the dialog gets the names from the latest finished
        // refresh, an empty array before that.
        newButton.addActionListener(e -> new DistributionDialog(this, 1, null, bucket, pane, buckets, bucket.getName()).setVisible(true));
        JButton editButton = new JButton(StringUtil.tran("Edit")); //NOI18N
        editButton.addActionListener(e -> edit());
        JButton refreshButton = new JButton(StringUtil.tran("Refresh")); //NOI18N
        refreshButton.addActionListener(e -> refresh());

        JPanel buttons = new JPanel();
        buttons.add(newButton);
        buttons.add(editButton);
        buttons.add(refreshButton);
        getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        // Sized before centering, so the final size is what gets centered.
        setSize(700, 300);
        DialogLocator.center(this);
        // Runs last, once the table and buttons are in place.
        refresh();
    }

    /**
     * Opens the selected distribution in the form.
     */
    private void edit()
    {
        int row = table.getSelectedRow();

        // -1 when nothing is selected, and then nothing opens.
        if (row >= 0)
        {
            Distribution distribution = distributions.get(row);
            new DistributionDialog(this, 2, distribution, bucket, pane, buckets, HostNames.getBucketName(distribution.origin)).setVisible(true);
        }
    }

    /**
     * Lists the site's buckets and the account's distributions anew, on a thread of its own; a
     * failure goes to the message log.
     */
    public void refresh()
    {
        new Thread(() -> {
            CloudFrontClient client = CloudFrontClient.create(bucket, pane);

            // No client: nothing is listed and nothing is reported here.
            if (client == null)
                return;
            try
            {
                // pane must be a SiteQueue; the site's top entries are its buckets.
                List roots = pane.connection.list(BucketInfo.forSite(((SiteQueue) pane).site, "/")); //NOI18N
                String[] names = new String[roots.size()];
                for (int i = 0; i < names.length; i++)
                    names[i] = ((TreeNode) roots.get(i)).getName();
                distributions.setDistributions(client.listDistributions());
                // Set only after both listings succeed, so a failure keeps the names from before.
                buckets = names;
            }
            catch (IOException | CloudFrontException e)
            {
                Session.messages().error(getTitle(), e);
            }
            finally
            {
                client.close();
            }
        }).start();
    }
}
