/*
 * Tests a remote tab connected to the FTP server of TestServers by going through the program's own
 * actions and then checking the server's folder, the local folder, the bookmark store and the log.
 * Before each test, a saved site is built for /pub and added to the BookmarkStore, the history is
 * cleared, and Dialogs.openWindow refills both folders. The pane is then connected through the
 * site's menu entry, and the test waits until /pub is listed. MainController, BookmarkStore and
 * FormatSettings are singletons shared by every test, so the teardown has to undo whatever a test
 * changed in them.
 */
package unnamed;

import static org.junit.Assert.*;

import java.awt.Component;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A remote tab on the FTP server of TestServers, connected through the Sites menu entry of a saved
 * site: connecting, history, bookmarks, synchronized browsing and the file jobs.
 */
public class FtpPaneTest
{
    /**
     * Holds the local folder that the window opens on, together with the opener script and the
     * file that the script writes.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The server-side folder of the site; openWindow empties it and refills it before each test,
     * so tests can check the server's disk directly.
     */
    private final File pub = new File(TestServers.ftpHome(), "pub");

    /**
     * The saved site, added to the store here and removed in close; its id is the key that
     * bookmarks are stored under.
     */
    private SiteRecord record;

    private SiteQueue pane;

    /**
     * The site's URL without a password; expected history entries and copied URLs are this URL
     * with a path appended.
     */
    private String url;

    @Before
    public void connect() throws Exception
    {
        int port = TestServers.ftpPort();
        pub.mkdirs();
        new File(folder.getRoot(), "docs").mkdir();
        new File(folder.getRoot(), "only-here").mkdir();
        // Makes OpenAction and PreviewAction write their argument to a file instead of launching
        // anything, so Dialogs.opened can read back what was opened.
        Dialogs.recordOpening(folder.getRoot());

        Site site = TestServers.site(1, port, "/pub");
        site.name = "Test FTP";
        site.website = "http://www.example.org/";
        record = new SiteRecord();
        site.saveTo(record, true);
        BookmarkStore.getInstance().records.add(record);
        // Clears the history so the history menu test sees only the folders visited in this test.
        BookmarkStore.getInstance().clearHistory();
        url = "ftp://test@127.0.0.1:" + port;

        // Clears the last log entry so Dialogs.logged only matches entries written during this
        // test.
        MainController.getInstance().lastLogEvent = null;
        Dialogs.openWindow(pub, folder.getRoot());
        pane = MainController.getActiveSiteQueue();
        // Connects through the saved record rather than the Site object built above, so the
        // password and settings come from the store, as they would for a user.
        Dialogs.run(() -> new SiteEntryAction(local(), Site.fromRecord(record)).actionPerformed(null));
        shows("/pub");
    }

    @After
    public void close()
    {
        // Disconnects every tab, disposes every frame and deletes trusted.p12.
        Dialogs.closeWindow();
        BookmarkStore.getInstance().records.remove(record);
        // Saves the store without this test's record, so the record does not remain in the saved
        // store.
        BookmarkStore.getInstance().save();
        FormatSettings.getInstance().openCommand = "";
        MainController.getInstance().windowManager.synchronizedBrowsing = false;
        // Queued tasks left by a transfer test would otherwise run in the next test.
        MainController.getInstance().windowManager.queue.tasks.clear();
    }

    private static Session local()
    {
        return MainController.getInstance().windowManager.localSession;
    }

    /**
     * Waits until the pane is connected and has listed the folder.
     */
    private void shows(String path)
    {
        // The listing arrives after connecting, so the test polls until the connection, the
        // selected node and its path all match.
        Dialogs.waitFor(() -> pane.isConnected() && pane.selectedNode() != null && path.equals(pane.selectedNode().getPath()));
        // Runs an empty task on the event thread so the events queued by the listing are handled
        // before the caller reads the table.
        Dialogs.run(() -> { });
    }

    /**
     * Turns separators and other non-item children into "", so a menu's layout can be compared as
     * a list of strings.
     */
    private static List<String> items(JPopupMenu menu)
    {
        List<String> items = new ArrayList<>();
        for (Component item : menu.getComponents())
            items.add(item instanceof JMenuItem ? ((JMenuItem) item).getText() : "");
        return items;
    }

    @Test
    public void siteEntryConnectsDisconnectUnbindsNewTabAddsAnEmptyTabAndTheSiteManagerConnectsIt()
    {
        JTabbedPane tabs = MainController.getInstance().windowManager.tabs;
        // Dialogs.names skips row 0, so only the two entries of /pub are listed.
        assertEquals(List.of("docs", "a.txt"), Dialogs.names(pane));
        assertEquals("Test FTP", tabs.getTitleAt(0));
        // Connect is disabled while the pane is connected, and the tab title is the site's name.
        assertFalse(new ConnectAction(pane).isEnabled());

        Dialogs.run(() -> new DisconnectAction(pane).actionPerformed(null));
        assertFalse(pane.isConnected());
        assertEquals("Not connected", tabs.getTitleAt(0));
        Dialogs.run(() -> new ConnectAction(pane).actionPerformed(null));
        // Connecting again from the event thread has finished by the time run returns.
        assertFalse(pane.isConnecting());

        Dialogs.run(() -> Dialogs.doClick(pane, "New Tab"));
        assertEquals(2, tabs.getTabCount());
        assertNotSame(pane, tabs.getSelectedComponent());
        assertFalse(((Session) tabs.getSelectedComponent()).isConnected());

        // invokeLater is used so that the dialog is shown without blocking the test thread; the
        // test then finds the dialog and answers it from here.
        SwingUtilities.invokeLater(() -> new SiteManagerDialog(null).setVisible(true));
        SiteManagerDialog manager = (SiteManagerDialog) Dialogs.waitForDialog();
        Dialogs.run(() -> manager.siteList.setSelectedIndex(BookmarkStore.getInstance().records.indexOf(record)));
        Dialogs.press(null, "Connect");
        // Connect from the Site Manager uses the empty, selected new tab, so that tab becomes the
        // pane to check.
        pane = (SiteQueue) tabs.getSelectedComponent();
        shows("/pub");
    }

    @Test
    public void wrongPasswordLeavesThePaneDisconnectedWithTheServersAnswer()
    {
        Site site = Site.fromRecord(record);
        site.setPassword("wrong");
        Dialogs.run(() -> new ReconnectAction(pane, BucketInfo.forSite(site, "/pub")).actionPerformed(null));
        // 530 is the FTP reply for a refused login; the test waits for that reply in the log
        // before checking that the pane gave up.
        Dialogs.logged("530");
        Dialogs.waitFor(() -> !pane.isConnecting());
        assertFalse(pane.isConnected());
        assertEquals("Not connected", MainController.getInstance().windowManager.tabs.getTitleAt(0));
    }

    @Test
    public void droppedConnectionIsNoticedAndConnectReturnsToTheFolder()
    {
        Dialogs.run(() -> pane.navigate("/pub/docs"));
        // Closes the server's end of every FTP session, so only the refresh can reveal that the
        // connection is gone.
        TestServers.dropFtpSessions();
        Dialogs.run(() -> new RefreshListener(pane).actionPerformed(null));
        assertFalse(pane.isConnected());
        assertTrue(new ConnectAction(pane).isEnabled());

        // Reconnecting goes back to /pub/docs, the folder the pane was in, and not to the site's
        // start folder /pub.
        Dialogs.run(() -> new ConnectAction(pane).actionPerformed(null));
        shows("/pub/docs");
        assertEquals(List.of("readme.txt"), Dialogs.names(pane));
    }

    @Test
    public void aUrlFindsTheSavedSiteWithItsPasswordElseMakesASiteAndAPathStaysOnTheSite() throws Exception
    {
        BucketInfo saved = SiteQueue.resolve(url + "/pub/docs");
        // The URL carries no password, so getting TestServers.PASSWORD back shows that the saved
        // site was found.
        assertEquals(TestServers.PASSWORD, saved.getSite().getPassword());
        assertEquals("/pub/docs", saved.getPath());
        BucketInfo other = SiteQueue.resolve("sftp://other.example");
        // No saved site matches this host, so a new one is made with port 22 for sftp, the host as
        // its name and "/" as its path.
        assertEquals(22, other.getSite().getPort());
        assertEquals("other.example", other.getSite().getName());
        assertEquals("/", other.getPath());

        Connection first = pane.connection;
        Dialogs.run(() -> pane.navigate(url + "/pub/docs"));
        // A URL on the already connected site only changes the folder; the connection object stays
        // the same.
        assertSame(first, pane.connection);
        assertEquals(List.of("readme.txt"), Dialogs.names(pane));
        Dialogs.run(() -> pane.navigate("/pub"));
        assertEquals(List.of("docs", "a.txt"), Dialogs.names(pane));
    }

    @Test
    public void historyOffersTheSiteAndTheFoldersNewestFirstKeepsThemAndClearEmptiesIt()
    {
        Dialogs.run(() -> pane.navigate("/pub/docs"));
        Dialogs.run(() -> new DisconnectAction(pane).actionPerformed(null));
        Dialogs.run(pane::updateHistory);
        // Expected menu: the reconnect item, a separator, the visited folders newest first, a
        // separator and Clear All History.
        assertEquals(List.of("Reconnect: Test FTP", "", url + "/pub/docs", url + "/pub", "", "Clear All History"), items(pane.historyMenu));
        // A new BookmarkStore instance has the same history, so the history is kept outside the
        // singleton.
        assertEquals(BookmarkStore.getInstance().getHistory(), new BookmarkStore().getHistory());

        // The item with index 2 is url + /pub/docs; clicking it after disconnecting reconnects the
        // pane to that folder.
        Dialogs.run(() -> ((JMenuItem) pane.historyMenu.getComponent(2)).doClick());
        shows("/pub/docs");
        Dialogs.run(() -> new ClearHistoryAction(pane).actionPerformed(null));
        Dialogs.run(pane::updateHistory);
        // After clearing, the reconnect item and the folder entries are gone and only the two
        // separators and Clear All History remain.
        assertEquals(List.of("", "", "Clear All History"), items(pane.historyMenu));
    }

    @Test
    public void bookmarksBelongToTheSiteAndSavePathStoresItsStartFolders()
    {
        Dialogs.run(() -> pane.navigate("/pub/docs"));
        Dialogs.run(() -> new AddBookmarkAction(pane).actionPerformed(null));
        assertEquals(List.of("/pub/docs"), BookmarkStore.getInstance().getBookmarks(record.getId()));
        Dialogs.run(() -> pane.navigate("/pub"));
        Dialogs.run(() -> new BookmarkEntryAction(pane, "/pub/docs").actionPerformed(null));
        assertEquals("/pub/docs", pane.selectedNode().getPath());

        // With true, the remote folder is stored as the record's remote path; with false and the
        // local session active, the local folder is stored as its local dir.
        Dialogs.run(() -> new SavePathAction(pane, true).actionPerformed(null));
        MainController.getInstance().setActiveSession(local());
        Dialogs.run(() -> new SavePathAction(pane, false).actionPerformed(null));
        assertEquals("/pub/docs", record.getRemotePath());
        assertEquals(folder.getRoot().getPath(), record.getLocalDir());

        SwingUtilities.invokeLater(() -> new EditBookmarkAction(pane).actionPerformed(null));
        // Editing bookmarks opens the Site Manager on its tab with index 4; closing the manager
        // must not drop the bookmark.
        assertEquals(4, ((SiteManagerDialog) Dialogs.waitForDialog()).panel.getSelectedTab());
        Dialogs.press(null, "Close");
        assertEquals(List.of("/pub/docs"), BookmarkStore.getInstance().getBookmarks(record.getId()));
    }

    @Test
    public void synchronizedBrowsingFollowsIntoTheSameFolderAndStaysWhenItIsMissing()
    {
        Runnable up = () -> {
            // Row 0 is the entry that Dialogs.names skips; submitting it leaves the local folder,
            // which here goes back to the local root.
            local().table.setRowSelectionInterval(0, 0);
            local().submit();
        };
        Dialogs.run(() -> new SyncBrowsingAction(local()).actionPerformed(null));
        Dialogs.select(local(), "docs");
        Dialogs.run(local()::submit);
        assertEquals("/pub/docs", pane.selectedNode().getPath());
        Dialogs.run(up);
        assertEquals("/pub", pane.selectedNode().getPath());

        Dialogs.select(local(), "only-here");
        Dialogs.run(local()::submit);
        // The local folder only-here has no remote match, so the remote pane stays in /pub and
        // logs that the folder was not found.
        assertEquals("/pub", pane.selectedNode().getPath());
        Dialogs.logged("Folder not found");
        Dialogs.run(up);
        // Leaving only-here must not move the remote pane up from /pub, because it never followed
        // into that folder.
        assertEquals("leaving only-here is not leaving pub", "/pub", pane.selectedNode().getPath());
    }

    @Test
    public void deleteRenameNewEditAndPermissionsChangeTheServersDisk() throws Exception
    {
        Dialogs.fileJobs(pane);
        // docs was deleted, a.txt was renamed to b.txt, and note.txt was made from the template.
        assertEquals(List.of("b.txt", "note.txt"), List.of(pub.list()).stream().sorted().toList());
        assertEquals("changed", Files.readString(new File(pub, "b.txt").toPath()));

        Dialogs.select(pane, "b.txt");
        Dialogs.permitAll(pane);
        // Ticking every permission box gives b.txt mode 777; reading it needs a file system with
        // POSIX attributes.
        assertEquals("rwxrwxrwx", PosixFilePermissions.toString(Files.getPosixFilePermissions(new File(pub, "b.txt").toPath())));
    }

    @Test
    public void openUsesACopyAndTheUrlsComeFromTheSite() throws Exception
    {
        // Row 2 is a.txt; the opener receives the path of a local copy, and that copy must contain
        // the file's text.
        new OpenAction(pane, (TreeNode) pane.table.getValueAt(2, 0)).actionPerformed(null);
        assertEquals("alpha", Files.readString(Path.of(Dialogs.opened())));

        Dialogs.select(pane, "a.txt");
        new CopyUrlAction(pane).actionPerformed(null);
        assertEquals(url + "/pub/a.txt", Dialogs.clipboard());
        new CopyWebUrlAction(pane).actionPerformed(null);
        // The web URL is the site's website address followed by the remote path.
        assertEquals("http://www.example.org/pub/a.txt", Dialogs.clipboard());
        new PreviewAction(pane).actionPerformed(null);
        assertEquals("http://www.example.org/pub/a.txt", Dialogs.opened());
    }

    private static TransferQueue queue()
    {
        return MainController.getInstance().windowManager.queue;
    }

    private static String log()
    {
        return MainController.getInstance().windowManager.messages.getText();
    }

    @Test
    public void transferUploadsAFolderTreeTheQueueDownloadsAFileAndQueueToTakesABookmark() throws Exception
    {
        // Uploading the local folder up copies the whole tree; the upload runs in the background,
        // so the test polls the server's disk.
        Dialogs.transfer(local(), "up");
        Dialogs.waitFor(() -> new File(pub, "up/x.txt").isFile());

        Dialogs.select(pane, "a.txt");
        MainController.getInstance().setActiveSession(pane);
        // Queueing the download adds a task to the queue without running it; start runs the queue,
        // and the test waits until the queue is empty and the file appears in the local list.
        new QueueAction(pane).actionPerformed(null);
        queue().start();
        Dialogs.waitFor(() -> queue().tasks.isEmpty() && Dialogs.names(local()).contains("a.txt"));
        assertEquals("alpha", Files.readString(new File(folder.getRoot(), "a.txt").toPath()));

        BookmarkStore.getInstance().getBookmarks(record.getId()).add("/pub/docs");
        Dialogs.select(local(), "a.txt");
        MainController.getInstance().setActiveSession(local());
        Dialogs.run(() -> {
            // Rebuilds the local file menu for the current selection so that the Queue submenu
            // lists the site's bookmark.
            local().prepareSelection();
            local().updateMenu();
        });
        // Finds the Queue submenu by its text; the submenu's item at index 1 is itself a menu
        // whose item at index 1 is the bookmark, shown by its last folder name.
        JMenu queueMenu = (JMenu) local().fileMenu.getComponents()[items(local().fileMenu).indexOf("Queue")];
        JMenu queueTo = (JMenu) queueMenu.getItem(1);
        assertEquals("docs", queueTo.getItem(1).getText());
        Dialogs.run(() -> queueTo.getItem(1).doClick());
        queue().start();
        Dialogs.waitFor(() -> queue().tasks.isEmpty());
        assertEquals("alpha", Files.readString(new File(pub, "docs/a.txt").toPath()));
    }

    @Test
    public void moveToRenamesOnTheSiteAndCopiesThenDeletesFromTheOtherSide() throws Exception
    {
        Dialogs.select(pane, "a.txt");
        // On the same site, the move is a rename and is already done when the action returns, so
        // no polling is needed.
        Dialogs.answer(new MoveToAction(pane, false), "/pub/docs");
        assertTrue(new File(pub, "docs/a.txt").isFile());
        assertFalse(new File(pub, "a.txt").exists());

        Dialogs.select(local(), "only-here");
        // With a null text, the answer keeps the dialog's own suggestion; moving to the other side
        // copies and then deletes in the background, so the test polls.
        Dialogs.answer(new MoveToAction(local(), false), (String) null);
        Dialogs.waitFor(() -> new File(pub, "only-here").isDirectory() && !new File(folder.getRoot(), "only-here").exists());
    }

    @Test
    public void sendCommandLogsTheAnswerAndTheConsoleRunsCommandsOnEitherSide() throws Exception
    {
        // The command runs as a queued task, and the server's answer appears in the message log
        // once the queue runs.
        Dialogs.answer(new SendCommandAction(pane), "SITE HELP");
        queue().start();
        Dialogs.waitFor(() -> log().contains("DESCUSER"));

        for (Session side : List.of(local(), pane))
        {
            String output = Dialogs.console(side, "pwd");
            // The local console prints the local folder, while the remote console prints the
            // server's pwd reply naming "/".
            assertTrue(output, output.contains(side == pane ? "\"/\" is current directory" : folder.getRoot().getPath()));
        }
    }
}
