/*
 * Tests SFTP sites against the SFTP server of TestServers. The server's home folder is also read
 * and written directly to check outcomes. Each test opens a window with the home folder and the
 * temporary folder. connect builds a site with the given password and, when a passphrase is given,
 * the test private key. Tests cover host-key storage, browsing, the shell console, key login, a
 * failed key login, folder transfers, the file jobs and permissions.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * SFTP sites on the SFTP server of TestServers, by password and by private key: the file jobs
 * and the shell console.
 */
public class SftpTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The folder the server serves, read directly to check what the pane changed.
     */
    private final File home = TestServers.sftpHome();

    private SiteQueue pane;

    @Before
    public void open() throws Exception
    {
        TestServers.sftpPort();
        Dialogs.openWindow(home, folder.getRoot());
    }

    @After
    public void close()
    {
        Dialogs.closeWindow();
    }

    /**
     * Connects by the test key when a passphrase is given, else by password.
     */
    private void connect(String password, String passphrase) throws Exception
    {
        Site site = TestServers.site(5, TestServers.sftpPort(), home.getPath());
        // The password is always set, so a passing key login with a wrong password shows that the
        // key, not the password, was used.
        site.setPassword(password);
        if (passphrase != null)
        {
            site.privateKeyFile = TestServers.KEY.getPath();
            site.setPassphrase(passphrase);
        }
        pane = Dialogs.connect(site);
    }

    @Test
    public void passwordLoginKeepsTheHostKeyBrowsesAndTheConsoleRunsInTheFolder() throws Exception
    {
        connect(TestServers.PASSWORD, null);
        assertTrue(pane.isConnected());
        assertTrue(Files.readString(new File(FormatSettings.getInstance().settingsDir, "known_hosts").toPath())
            .contains("[127.0.0.1]:" + TestServers.sftpPort()));
        Dialogs.run(() -> pane.navigate(home.getPath() + "/docs"));
        // Row 0 is the parent entry, so the folder's first file is in row 1.
        assertEquals("readme.txt", ((TreeNode) pane.table.getValueAt(1, 0)).getName());

        // "ls nothing" fails, and its error naming nothing must show up together with pwd's output
        // of the docs path.
        String output = Dialogs.console(pane, "pwd; ls nothing");
        assertTrue(output, output.contains(home.getPath() + "/docs\n") && output.contains("nothing"));
    }

    @Test
    public void keyLoginTakesTheKeyNotThePasswordAndTransfersFoldersBothWays() throws Exception
    {
        connect("wrong", TestServers.PASSWORD);
        assertTrue(pane.isConnected());

        Dialogs.transfer(MainController.getInstance().windowManager.localSession, "up");
        Dialogs.waitFor(() -> new File(home, "up/x.txt").isFile());
        Dialogs.transfer(pane, "docs");
        // Waiting on the byte length ensures all 7 bytes of "read me" have arrived, not just that
        // the file exists.
        Dialogs.waitFor(() -> new File(folder.getRoot(), "docs/readme.txt").length() == 7);
    }

    @Test
    public void aWrongPassphraseLeavesThePaneDisconnectedWithTheMessage() throws Exception
    {
        // The right password cannot rescue a wrong passphrase. The pane stays disconnected and the
        // server's USERAUTH fail reaches the log.
        connect(TestServers.PASSWORD, "wrong");
        assertFalse(pane.isConnected());
        assertEquals("Not connected", MainController.getInstance().windowManager.tabs.getTitleAt(0));
        Dialogs.logged("USERAUTH fail");
    }

    @Test
    public void deleteRenameNewEditAndPermissionsChangeTheServersDisk() throws Exception
    {
        connect(TestServers.PASSWORD, null);
        Dialogs.fileJobs(pane);
        // Only b.txt and note.txt may remain in home, and b.txt holds the edited text.
        assertEquals(List.of("b.txt", "note.txt"), List.of(home.list()).stream().sorted().toList());
        assertEquals("changed", Files.readString(new File(home, "b.txt").toPath()));

        Dialogs.select(pane, "b.txt");
        // Permitting everything on b.txt must show on the server's disk as rwxrwxrwx.
        Dialogs.permitAll(pane);
        assertEquals("rwxrwxrwx", PosixFilePermissions.toString(Files.getPosixFilePermissions(new File(home, "b.txt").toPath())));
    }
}
