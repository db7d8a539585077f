/*
 * Tests FTPS sites against the TLS listeners of TestServers by connecting the window's remote pane
 * through each site's menu entry and answering the dialogs that appear from helper threads. Each
 * test starts with a fresh window and server folder, and the teardown deletes the store of trusted
 * certificates and the chosen client certificate. Because of that, the first secure connect in
 * every test asks the trust question again. Data-channel protection is checked on the newest
 * server session of the explicit listener.
 */
package unnamed;

import static org.junit.Assert.*;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.Comparator;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JTable;

import org.apache.ftpserver.impl.FtpIoSession;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * FTPS sites on the TLS listeners of TestServers: each protocol, the trust question, the Trusted
 * Servers and Client Certificates dialogs, and the protection of the data connections.
 */
public class FtpsTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The server folder of these sites; openWindow empties and refills it, and it must exist first
     * because openWindow walks it.
     */
    private final File home = new File(TestServers.ftpHome(), "ftps");

    private SiteQueue pane;

    /**
     * Only the first test saves a site into this record; close removes it from the store in every
     * test.
     */
    private final SiteRecord record = new SiteRecord();

    @Before
    public void open() throws Exception
    {
        home.mkdirs();
        Dialogs.openWindow(home, folder.getRoot());
        pane = MainController.getActiveSiteQueue();
    }

    @After
    public void close()
    {
        // closeWindow deletes trusted.p12, so each test starts without a trusted server
        // certificate.
        Dialogs.closeWindow();
        BookmarkStore.getInstance().records.remove(record);
        // Clears the chosen client certificate so that it is not offered in later tests.
        FormatSettings.getInstance().save("clientCertificate", "");
    }

    private static Site site(int protocol) throws Exception
    {
        // Protocol 4 uses ftpsPort(false), and every other protocol uses ftpsPort(true).
        return TestServers.site(protocol, TestServers.ftpsPort(protocol != 4), "/ftps");
    }

    /**
     * Connects the pane through the site's menu entry, trusting the server when asked.
     */
    private void connect(int protocol, boolean asked) throws Exception
    {
        // When no question is expected, a thread that is never started is used; joining it returns
        // at once.
        Thread yes = asked ? Dialogs.click("Yes") : new Thread();
        Dialogs.connect(site(protocol));
        yes.join();
        assertTrue(pane.isConnected());
    }

    private static FtpIoSession newestSession()
    {
        // The session with the latest creation time is the one the test just opened; get throws if
        // the explicit listener has no session.
        return TestServers.ftpSessions("explicit").stream().max(Comparator.comparingLong(FtpIoSession::getCreationTime)).get();
    }

    @Test
    public void eachFtpsProtocolConnectsAfterOneTrustQuestionAndTransfersBothWays() throws Exception
    {
        connect(4, true);
        Dialogs.transfer(MainController.getInstance().windowManager.localSession, "up");
        Dialogs.waitFor(() -> new File(home, "up/x.txt").isFile());

        for (int protocol = 2; protocol <= 3; protocol++)
        {
            Dialogs.run(() -> pane.disconnect());
            // The certificate was trusted on the first connect, so the other protocols connect
            // without asking, and no dialog is showing afterwards.
            connect(protocol, false);
            assertNull(Dialogs.showingDialog());
        }
        // the ftps:// URL of the history is the saved implicit site's, not an explicit one's
        site(3).saveTo(record, true);
        BookmarkStore.getInstance().records.add(record);
        assertEquals(3, ((Site) SiteQueue.resolve(pane.selectedNode().getLabel()).getSite()).protocol);
        Dialogs.transfer(pane, "a.txt");
        // "alpha" is five bytes, so a length of 5 means the download finished.
        Dialogs.waitFor(() -> new File(folder.getRoot(), "a.txt").length() == 5);
    }

    @Test
    public void trustedServersRemovesTheCertificateSoTheNextConnectAsksAndNoRefusesIt() throws Exception
    {
        connect(4, true);
        Dialogs.run(() -> pane.disconnect());
        Object[] shown = new Object[2];
        // The helper is started before the action runs on the event thread, so the Trusted Servers
        // dialog is answered from outside that thread.
        Thread remove = new Thread(() -> {
            JDialog dialog = Dialogs.waitForDialog();
            JTable table = (JTable) Dialogs.find(dialog, JTable.class, null);
            Dialogs.run(() -> {
                shown[0] = table.getValueAt(0, 0);
                table.selectAll();
                Dialogs.doClick(dialog, "Remove");
                shown[1] = table.getRowCount();
                Dialogs.doClick(dialog, "Close");
            });
        });
        remove.start();
        Dialogs.run(() -> MainController.getInstance().actions.trustedServersAction.actionPerformed(new ActionEvent(pane, 0, null)));
        remove.join();
        // The dialog listed the server's certificate and was left with zero rows after Remove.
        assertArrayEquals(new Object[] { "CN=127.0.0.1", 0 }, shown);

        Thread no = Dialogs.click("No");
        // With the certificate removed, connecting asks the question again, and answering No
        // leaves the pane disconnected.
        Dialogs.connect(site(4));
        no.join();
        Dialogs.logged("not trusted: CN=127.0.0.1");
        assertFalse(pane.isConnected());
    }

    @Test
    public void aChosenClientCertificateIsOfferedToTheServer() throws Exception
    {
        Thread choose = new Thread(() -> {
            // Presses Choose..., picks the test keystore in the file chooser, then enters its
            // password and presses OK.
            Dialogs.press(null, "Choose...");
            JFileChooser chooser = (JFileChooser) Dialogs.find(Dialogs.waitForDialog(), JFileChooser.class, null);
            Dialogs.run(() -> {
                chooser.setSelectedFile(TestServers.KEYSTORE);
                chooser.approveSelection();
            });
            Dialogs.press(TestServers.PASSWORD, "OK");
        });
        choose.start();
        Dialogs.run(() -> MainController.getInstance().actions.clientCertificatesAction.actionPerformed(new ActionEvent(pane, 0, null)));
        choose.join();

        connect(4, true);
        assertNotNull(newestSession().getClientCertificates());
    }

    @Test
    public void theSiteFlagsChooseProtectedOrClearDataConnectionsAndCccIsAskedFor() throws Exception
    {
        Site site = site(4);
        // The file listing travels over a data connection without protection, while reading a file
        // still uses a protected one.
        site.secureFileList = false;
        Thread yes = Dialogs.click("Yes");

        // The connection is opened directly, without the pane, so the helper only has to answer
        // the trust question.
        try (Connection connection = Connection.open(site))
        {
            yes.join();
            List files = connection.list(BucketInfo.forSite(site, "/ftps"));
            assertFalse(newestSession().getDataConnection().isSecure());
            connection.read((TreeNode) files.get(1)).close();
            assertTrue(newestSession().getDataConnection().isSecure());
        }

        site.clearCommandChannel = true;
        try
        {
            // Asking for a clear command channel sends CCC; the server refuses with 502, and open
            // throws an IOException whose message starts with that reply.
            Connection.open(site).close();
            fail();
        }
        catch (IOException e)
        {
            assertTrue(e.getMessage(), e.getMessage().startsWith("502"));
        }
    }
}
