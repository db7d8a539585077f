/*
 * Drives the CloudFront distributions window and its form for an S3 site through Swing, against a
 * local CloudFront service started for each test. Setup points the endpoint setting at that
 * service, makes sure bucket box exists, connects a site to it and opens the window. The helpers
 * click buttons and read the table, waiting where results arrive later. The last test calls
 * CloudFrontClient directly.
 */
package unnamed;

import static org.junit.Assert.*;

import java.awt.Window;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.amazonaws.services.cloudfront.AmazonCloudFront;
import com.amazonaws.services.cloudfront.model.GetDistributionConfigRequest;

import cloudfront.CloudFrontStandIn;

/**
 * The distributions window (DistributionsAction) and form (DistributionDialog) of an S3 site, each
 * test on a new stand-in CloudFront service (stubs/).
 */
public class CloudFrontTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private CloudFrontClient client;

    private MainWindow window;

    @Before
    public void open() throws Exception
    {
        FormatSettings.getInstance().cloudFrontEndpoint = "http://127.0.0.1:" + new CloudFrontStandIn(0, TestServers.USER).getPort();
        // The bucket may already exist from an earlier test, so it is made only when missing.
        if (!TestServers.s3().doesBucketExistV2("box"))
            TestServers.s3().createBucket("box");
        Dialogs.openWindow(null, folder.getRoot());
        // The window's action and client share this connected pane, and client is used for direct
        // calls.
        SiteQueue pane = Dialogs.connect(TestServers.site(8, TestServers.s3Port(false), "/box"));
        client = CloudFrontClient.create(null, pane);
        Dialogs.run(() -> new DistributionsAction(pane).actionPerformed(null));
        // Once the action has shown the window, it is found by its title.
        window = (MainWindow) Dialogs.frame("Manage CloudFront Distributions");
    }

    @After
    public void close()
    {
        Dialogs.closeWindow();
    }

    /**
     * The form of New, or of Edit on the first row, once the window has listed (then the buckets).
     */
    private DistributionDialog form(String button)
    {
        // Waits for the buckets to load, then selects the first row so that Edit has a
        // distribution to open.
        Dialogs.waitFor(() -> Dialogs.<String[]>field(window, "buckets").length > 0);
        Dialogs.run(() -> Dialogs.<JTable>field(window, "table").getSelectionModel().setSelectionInterval(0, 0));
        // The click is queued with invokeLater, which returns at once, so this thread reaches
        // waitForDialog while the click is handled.
        SwingUtilities.invokeLater(() -> Dialogs.doClick(window, button));
        return (DistributionDialog) Dialogs.waitForDialog();
    }

    /**
     * Adds the CNAMEs, sets the comment and the logging, then OK.
     */
    private static void submit(DistributionDialog form, String comment, Credentials logging, String... aliases)
    {
        Dialogs.run(() -> {
            for (String alias : aliases)
            {
                Dialogs.<JTextField>field(form, "aliasField").setText(alias);
                Dialogs.doClick(form, "+");
            }
            Dialogs.<JTextField>field(form, "commentField").setText(comment);
            Dialogs.<LoggingPanel>field(form, "logPanel").setLogging(logging);
            Dialogs.doClick(form, "OK");
        });
    }

    private static void removeFirstAlias(DistributionDialog form)
    {
        Dialogs.run(() -> {
            Dialogs.<JList>field(form, "aliasList").setSelectedIndex(0);
            Dialogs.doClick(form, "-");
        });
    }

    private String shown(int column)
    {
        // As the tests read them, column 1 holds the domain name, column 3 the CNAMEs joined by
        // commas, and column 4 the comment.
        Dialogs.waitFor(() -> window.distributions.getRowCount() > 0);
        return (String) window.distributions.getValueAt(0, column);
    }

    @Test
    public void newListsTheDistributionAndEditShowsItAndChangesItsCommentAndCnames()
    {
        submit(form("New"), "first", new Credentials("box", "logs/"), "a.example.org", "b.example.org");
        assertEquals("a.example.org, b.example.org", shown(3));
        assertTrue(shown(1).matches("d\\w+\\.cloudfront\\.net"));

        DistributionDialog form = form("Edit");
        LoggingPanel logging = Dialogs.field(form, "logPanel");
        // The logging is filled in after the form opens, so the fields are read only once it is
        // set.
        Dialogs.waitFor(() -> logging.getLogging() != null);
        // A new distribution reports the status InProgress.
        assertEquals(List.of("box", "logs/", "first", "InProgress", "[a.example.org, b.example.org]"), List.of(logging.getLogging().bucket,
            logging.getLogging().prefix, Dialogs.<JTextField>field(form, "commentField").getText(),
            Dialogs.<JTextField>field(form, "statusField").getText(), Dialogs.field(form, "aliasModel").toString()));
        removeFirstAlias(form);
        submit(form, "second", logging.getLogging());
        Dialogs.waitFor(() -> shown(4).equals("second"));
        assertEquals("b.example.org", shown(3));

        // With the endpoint pointed at another address, the next Edit logs a Distribution message
        // and keeps OK disabled.
        FormatSettings.getInstance().cloudFrontEndpoint = "http://127.0.0.1:1";
        form = form("Edit");
        Dialogs.logged("Distribution");
        assertFalse(Dialogs.<AbstractButton>field(form, "okButton").isEnabled());
    }

    @Test
    public void aServiceErrorKeepsTheFormOpenAndAStreamingDistributionIsMadeAndEditedWithoutLogging() throws Exception
    {
        DistributionDialog form = form("New");
        // A distribution made directly takes the alias, so the first submit below fails.
        client.createDistribution(false, true, "box", new String[] {"a.example.org"}, "", null);
        // The logging panel shows for a download distribution and hides for a streaming one.
        Dialogs.run(Dialogs.<AbstractButton>field(form, "streamingRadio")::doClick);
        Dialogs.run(Dialogs.<AbstractButton>field(form, "downloadRadio")::doClick);
        assertTrue(Dialogs.<LoggingPanel>field(form, "logPanel").isVisible());
        Dialogs.run(Dialogs.<AbstractButton>field(form, "streamingRadio")::doClick);
        assertFalse(Dialogs.<LoggingPanel>field(form, "logPanel").isVisible());
        submit(form, "stream", null, "a.example.org");
        // The error shows in a progress dialog mentioning CNAMEAlreadyExists, and the form stays
        // open for another try.
        Dialogs.waitFor(() -> Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof ProgressDialog && w.isShowing()
            && Dialogs.<JTextArea>field(w, "message").getText().contains("CNAMEAlreadyExists")));
        assertTrue(form.isShowing());
        removeFirstAlias(form);
        submit(form, "stream", null);
        // With the alias removed the submit succeeds, and the domain in the first row starts with
        // s.
        assertTrue(shown(1).startsWith("s"));

        DistributionDialog edit = form("Edit");
        assertFalse(Dialogs.<LoggingPanel>field(edit, "logPanel").isVisible());
        submit(edit, "edited", null);
        Dialogs.waitFor(() -> shown(4).equals("edited"));
    }

    @Test
    public void anUpdateChangesOnlyWhatTheFormEditsAndTurnsLoggingOffAndOn() throws Exception
    {
        // This distribution is made without the window, with an alias, a comment and logging, so
        // the updates below can restore it exactly.
        Distribution made = client.createDistribution(false, true, "box", new String[] {"x.example.org"}, "c", new Credentials("box", "a/"));
        // Reads the client's cloudFront field to fetch the whole stored config for comparison.
        AmazonCloudFront service = Dialogs.field(client, "cloudFront");
        GetDistributionConfigRequest read = new GetDistributionConfigRequest(made.id);
        Object config = service.getDistributionConfig(read).getDistributionConfig();
        // Clearing the aliases, comment and logging and then restoring them must give a config
        // equal to the first, so no other setting is changed.
        client.updateDistribution(false, false, made, new String[0], "d", null);
        assertNull(client.getDistributionInfo(made.id).logging);
        client.updateDistribution(false, true, made, made.aliases, "c", new Credentials("box", "a/"));
        assertEquals(config, service.getDistributionConfig(read).getDistributionConfig());
    }
}
