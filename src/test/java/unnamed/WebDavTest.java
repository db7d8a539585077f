/*
 * Drives the program's main window against the WebDAV server of TestServers, with the local side
 * in a temporary folder and the server's files in its dav home. A window is opened before each
 * test and closed after it. connect makes a site for http or https and waits until its pane is
 * connected. Actions run directly, while a dialog one opens is answered from a helper thread that
 * waits for it and presses its buttons. The test joins that thread before checking files, so they
 * are checked only after the dialog has closed.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JList;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.github.sardine.Sardine;
import com.github.sardine.SardineFactory;
import com.github.sardine.impl.SardineException;

/**
 * WebDAV sites on the WebDAV server of TestServers, over http and https: the file jobs, locks and
 * Extract To.
 */
public class WebDavTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The server's folder on disk; tests set up and check its files directly rather than over
     * WebDAV.
     */
    private final File home = TestServers.davHome();

    private SiteQueue pane;

    @Before
    public void open() throws Exception
    {
        TestServers.davPort(false);
        Dialogs.openWindow(home, folder.getRoot());
    }

    @After
    public void close()
    {
        Dialogs.closeWindow();
    }

    private void connect(boolean https, String path) throws Exception
    {
        // For https a thread answers the certificate trust question with Yes; for http an
        // unstarted Thread stands in, and join on it returns at once.
        Thread yes = https ? Dialogs.click("Yes") : new Thread();
        pane = Dialogs.connect(TestServers.site(https ? 7 : 6, TestServers.davPort(https), path));
        // Joined before the assertion so the answer has been given and the connection finished.
        yes.join();
        assertTrue(pane.isConnected());
    }

    @Test
    public void httpsAsksTrustOnceThenTransfersMovesAndDoesTheFileJobs() throws Exception
    {
        connect(true, "/dav");
        Dialogs.transfer(MainController.getInstance().windowManager.localSession, "up");
        // Transfers run in the background, so the test polls for the result.
        Dialogs.waitFor(() -> new File(home, "up/x.txt").isFile());
        Dialogs.transfer(pane, "docs");
        // readme.txt holds 7 bytes; waiting for the full length rules out a partly written file.
        Dialogs.waitFor(() -> new File(folder.getRoot(), "docs/readme.txt").length() == 7);

        Dialogs.select(pane, "up");
        // The path typed into the Move To dialog; up goes inside docs, not in place of it.
        Dialogs.answer(new MoveToAction(pane, false), "/dav/docs");
        assertTrue(new File(home, "docs/up/x.txt").isFile());

        Dialogs.fileJobs(pane);
        // After the file jobs the root must hold exactly these two names.
        assertEquals(List.of("b.txt", "note.txt"), List.of(home.list()).stream().sorted().toList());
        assertEquals("changed", Files.readString(new File(home, "b.txt").toPath()));
    }

    @Test
    public void aLockRefusesOtherClientsButNotTheProgramsSaveAndShowLocksUnlocksIt() throws Exception
    {
        Files.writeString(new File(home, "lock.txt").toPath(), "alpha");
        connect(false, "/dav");
        Dialogs.select(pane, "lock.txt");
        // Unlocking a file without a lock only logs Not locked.
        new UnlockAction(pane).actionPerformed(null);
        Dialogs.logged("Not locked");
        new LockAction(pane).actionPerformed(null);

        // A second client with the same credentials but no lock token; its delete must be refused
        // with 423 Locked.
        Sardine other = SardineFactory.begin(TestServers.USER, TestServers.PASSWORD);
        String url = "http://127.0.0.1:" + TestServers.davPort(false) + "/dav/lock.txt";
        assertEquals(423, assertThrows(SardineException.class, () -> other.delete(url)).getStatusCode());
        // The program's own save passes the lock; saved! is 6 bytes against alpha's 5, so the
        // length shows the save landed.
        Dialogs.edit(pane, "lock.txt", "saved!");
        Dialogs.waitFor(() -> new File(home, "lock.txt").length() == 6);

        // The Locks dialog blocks its caller, so this thread waits for it, picks the first lock
        // and presses Unlock.
        Thread unlock = new Thread(() -> {
            JDialog dialog = Dialogs.waitForDialog();
            Dialogs.run(() -> ((JList) Dialogs.find(dialog, JList.class, null)).setSelectedIndex(0));
            Dialogs.press(null, "Unlock");
        });
        unlock.start();
        Dialogs.run(() -> new LocksAction(pane).actionPerformed(null));
        unlock.join();
        assertEquals(0, pane.lockManager.size());
        // With the lock gone the other client's delete succeeds; a 423 would throw here.
        other.delete(url);
    }

    /**
     * A local archive goes to a folder picked in the file chooser; a remote one to a folder of the
     * site: the locked folders, then the folders beside the one shown, are the choices.
     */
    @Test
    public void extractToPutsTheArchivesTreeIntoALocalFolderOrALockedRemoteOne() throws Exception
    {
        new File(home, "docs/in").mkdir();
        // One archive on the server and one local, each with only the entry tree/sub/one.txt and
        // no folder entries, so extraction must make the folders.
        for (File archive : new File[] { new File(home, "docs/x.zip"), new File(folder.getRoot(), "x.zip") })
        {
            try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(archive)))
            {
                zip.putNextEntry(new ZipEntry("tree/sub/one.txt"));
                zip.write("one".getBytes());
            }
        }
        Thread choose = new Thread(() -> {
            JFileChooser chooser = (JFileChooser) Dialogs.find(Dialogs.waitForDialog(), JFileChooser.class, null);
            Dialogs.run(() -> {
                // The folder up does not exist yet; extraction creates it.
                chooser.setSelectedFile(new File(folder.getRoot(), "up"));
                chooser.approveSelection();
            });
        });
        choose.start();
        new ExtractToAction(MainController.getInstance().windowManager.localSession, TreeNode.fromFile(new File(folder.getRoot(), "x.zip")))
            .actionPerformed(null);
        choose.join();
        assertEquals("one", Files.readString(new File(folder.getRoot(), "up/tree/sub/one.txt").toPath()));

        connect(false, "/dav/docs");
        Dialogs.select(pane, "in");
        // Locking in puts it among the remote choices, which list locked folders first.
        new LockAction(pane).actionPerformed(null);
        Dialogs.select(pane, "x.zip");
        choose = new Thread(() -> {
            JDialog dialog = Dialogs.waitForDialog();
            Dialogs.run(() -> ((JComboBox) Dialogs.find(dialog, JComboBox.class, null)).setSelectedItem("/dav/docs/in"));
            Dialogs.press(null, "OK");
        });
        choose.start();
        // Run on the event thread while the helper thread answers the modal dialog.
        Dialogs.run(() -> new ExtractToAction(pane, (TreeNode) pane.selectedFiles().get(0)).actionPerformed(null));
        choose.join();
        assertEquals("one", Files.readString(new File(home, "docs/in/tree/sub/one.txt").toPath()));
        Dialogs.select(pane, "in");
        // Releases the lock taken above.
        new UnlockAction(pane).actionPerformed(null);
    }
}
