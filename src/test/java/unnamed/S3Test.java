/*
 * Tests S3 sites against the local S3 server of TestServers, checking results through the AWS SDK
 * client it returns or over plain HTTP. Before each test every bucket is emptied and deleted, box
 * is rebuilt with the fixture objects, and a window is opened over the temporary folder. Tests
 * then connect a SiteQueue pane, drive actions and their dialogs, and compare the bucket's keys,
 * object contents or HTTP status codes with what is expected.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.model.Bucket;
import com.amazonaws.services.s3.model.S3ObjectSummary;

/**
 * S3 sites on the S3 server of TestServers: bucket box holds docs/readme.txt, the folder docs/sub/
 * with deep.txt, and a.txt ("alpha").
 */
public class S3Test
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private AmazonS3 s3;

    private Site site;

    private SiteQueue pane;

    private String url;

    @Before
    public void open() throws Exception
    {
        s3 = TestServers.s3();
        // A bucket must be empty before deleteBucket succeeds, hence the inner loop. listObjects
        // returns one page of up to 1000 keys, which covers the few objects made here.
        for (Bucket bucket : s3.listBuckets())
        {
            for (S3ObjectSummary object : s3.listObjects(bucket.getName()).getObjectSummaries())
                s3.deleteObject(bucket.getName(), object.getKey());
            s3.deleteBucket(bucket.getName());
        }
        s3.createBucket("box");
        s3.putObject("box", "docs/readme.txt", "read me");
        // An empty object whose key ends in a slash stands for the folder docs/sub.
        s3.putObject("box", "docs/sub/", "");
        s3.putObject("box", "docs/sub/deep.txt", "deep");
        s3.putObject("box", "a.txt", "alpha");
        // The plain, unsigned URL of a.txt. get() uses it to see whether anonymous reads are
        // allowed.
        url = "http://127.0.0.1:" + TestServers.s3Port(false) + "/box/a.txt";
        Dialogs.openWindow(null, folder.getRoot());
    }

    @After
    public void close()
    {
        Dialogs.closeWindow();
    }

    private void connect(String path) throws Exception
    {
        // The site's path decides whether the pane opens inside box or at the root listing
        // buckets.
        site = TestServers.site(8, TestServers.s3Port(false), path);
        pane = Dialogs.connect(site);
        assertTrue(pane.isConnected());
    }

    private List<String> keys()
    {
        // The keys are sorted so that comparisons do not depend on listing order.
        return s3.listObjects("box").getObjectSummaries().stream().map(S3ObjectSummary::getKey).sorted().toList();
    }

    private static List<String> names(List nodes)
    {
        // Unchecked cast of the pane's raw file list.
        return ((List<TreeNode>) nodes).stream().map(TreeNode::getName).toList();
    }

    @Test
    public void foldersAreMadeTransferredBothWaysAndTheFileJobsChangeTheBucket() throws Exception
    {
        connect("/box");
        // Uploading up and downloading docs both run through the queue, so each is awaited by its
        // result, and deep.txt must arrive with all 4 bytes of "deep".
        Dialogs.transfer(MainController.getInstance().windowManager.localSession, "up");
        Dialogs.waitFor(() -> s3.doesObjectExist("box", "up/x.txt"));
        Dialogs.transfer(pane, "docs");
        Dialogs.waitFor(() -> new File(folder.getRoot(), "docs/sub/deep.txt").length() == 4);

        Dialogs.fileJobs(pane);
        // After the file jobs and the upload, only these keys remain, and b.txt holds the edited
        // text.
        assertEquals(List.of("b.txt", "note.txt", "up/", "up/x.txt"), keys());
        assertEquals("changed", s3.getObjectAsString("box", "b.txt"));
    }

    @Test
    public void aMountedBucketShowsInTheRootOnceUntilItIsUnmounted() throws Exception
    {
        connect("/");
        // ext is mounted twice and then a blank name is tried. The root must list ext once, and
        // only ext is stored for the site.
        for (String name : new String[] {"ext", "ext", " "})
            Dialogs.answer(new MountAction(pane), name);
        assertEquals(List.of("box", "ext"), names(pane.files));
        assertEquals(List.of("ext"), BookmarkStore.getInstance().getBucketNames(site.getId()));

        // Unmounting removes the bucket from both the listing and the stored names.
        new UnmountAction(pane, BucketInfo.create(site, "ext")).actionPerformed(null);
        assertEquals(List.of("box"), names(pane.files));
        assertEquals(List.of(), BookmarkStore.getInstance().getBucketNames(site.getId()));
    }

    /**
     * Properties of the selection, now or queued: what its ACL table showed for the owner and for
     * public read, which is then set and applied.
     */
    private List<Object> properties(boolean queued, boolean publicRead) throws Exception
    {
        // Filled on the helper thread while the dialog is open, and read only after join.
        List<Object> shown = new ArrayList<>();
        Thread answers = new Thread(() -> {
            JTable table = (JTable) Dialogs.find(Dialogs.waitForDialog(), JTable.class, null);
            // Row 0 holds the owner, and row 2, column 2 is the public-read cell the Javadoc
            // mentions.
            for (int column = 1; column <= 5; column++)
                shown.add(table.getValueAt(0, column));
            shown.add(table.getValueAt(2, 2));
            // The new value is set on the event thread before Apply is pressed.
            Dialogs.run(() -> table.setValueAt(publicRead, 2, 2));
            Dialogs.press(null, "Apply");
        });
        answers.start();
        new PropertiesAction(pane, queued).actionPerformed(null);
        answers.join();
        return shown;
    }

    private int get() throws Exception
    {
        // Returns the status of an unauthenticated GET: 403 when refused, 200 when readable.
        return ((HttpURLConnection) new URL(url).openConnection()).getResponseCode();
    }

    @Test
    public void publicReadAppliedOpensTheObjectToAPlainGetAndTakenBackClosesIt() throws Exception
    {
        connect("/box");
        Dialogs.select(pane, "a.txt");
        // The owner has every grant and public read is off. Applying the change only queues it, so
        // the object stays private until the queue runs.
        assertEquals(List.of(true, true, true, true, true, false), properties(true, true));
        assertEquals(403, get());
        Dialogs.run(MainController.getInstance().windowManager.queue::start);
        Dialogs.waitFor(MainController.getInstance().windowManager.queue.tasks::isEmpty);
        assertEquals(200, get());

        Dialogs.select(pane, "a.txt");
        // Public read now shows as on. Turning it off with immediate apply closes the object again
        // at once.
        assertEquals(List.of(true, true, true, true, true, true), properties(false, false));
        assertEquals(403, get());
    }

    @Test
    public void aSignedUrlDownloadsThePrivateObjectAndTheTorrentUrlIsTheObjects() throws Exception
    {
        connect("/box");
        Dialogs.select(pane, "a.txt");
        // The expiry prompt is answered "1". The object stays private to a plain GET, but the
        // signed URL from the clipboard still downloads "alpha".
        Dialogs.answer(new CopySignedUrlAction(pane), "1");
        assertEquals(403, get());
        assertEquals("alpha", new String(new URL(Dialogs.clipboard()).openStream().readAllBytes()));

        new CopyTorrentUrlAction(pane).actionPerformed(null);
        // The torrent URL is the plain object URL with ?torrent appended.
        assertEquals(url + "?torrent", Dialogs.clipboard());
    }
}
