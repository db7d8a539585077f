/*
 * Tests the Site Manager dialog and its SiteSettingsPanel by pressing their buttons, setting
 * fields and calling their listeners directly on the event thread. Fields are reached by their
 * member names through Dialogs.field. Modal dialogs are answered by helper threads that start
 * before the press that opens them and are joined after it. A new manager is built before each
 * test. close resets the open command and disposes every window.
 */
package unnamed;

import static org.junit.Assert.*;

import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.MenuSelectionManager;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The Site Manager and its settings panel, driven through their buttons, fields and listeners.
 */
public class SiteManagerTest
{
    private SiteManagerDialog manager;

    private SiteSettingsPanel panel;

    @Before
    public void open()
    {
        // The dialog is built on the event thread, and the panel under test is its settings panel.
        Dialogs.run(() -> manager = new SiteManagerDialog(null));
        panel = manager.panel;
    }

    @After
    public void close()
    {
        FormatSettings.getInstance().openCommand = "";
        for (Window window : Window.getWindows())
            window.dispose();
    }

    private Object field(String name)
    {
        return Dialogs.field(panel, name);
    }

    private String text(String name)
    {
        return ((JTextComponent) field(name)).getText();
    }

    private JComboBox protocol()
    {
        return (JComboBox) field("protocolCombo");
    }

    /**
     * Puts the text into the field as one edit (a paste) and releases the key.
     */
    private void type(String name, String text, char key)
    {
        JTextComponent field = (JTextComponent) field(name);
        Dialogs.run(() -> {
            field.setText(text);
            for (KeyListener listener : field.getKeyListeners())
                listener.keyReleased(new KeyEvent(field, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_UNDEFINED, key));
        });
    }

    private static void press(Container container, String label, String... answers) throws Exception
    {
        // The answering thread starts before the click because the button may open a modal dialog.
        // It is joined so the test continues only after every answer has been given.
        Thread thread = Dialogs.click(answers);
        Dialogs.run(() -> Dialogs.doClick(container, label));
        thread.join();
    }

    private void reopen(String id, String... answers) throws Exception
    {
        // A fresh manager reads the stored sites again, standing in for a restart. Selecting the
        // site loads it, and answers cover any message that loading raises.
        manager.dispose();
        open();
        Thread thread = Dialogs.click(answers);
        Dialogs.run(() -> {
            for (int i = 0; i < manager.siteList.getModel().getSize(); i++)
                if (((Site) manager.siteList.getModel().getElementAt(i)).getId().equals(id))
                    manager.siteList.setSelectedIndex(i);
        });
        thread.join();
    }

    @Test
    public void newSiteFromAPastedUrlIsSavedAndComesBackAfterARestart() throws Exception
    {
        press(manager, "New Site");
        JComboBox protocol = protocol();
        // One pasted URL fills host, site name, user, password, port and path.
        type("hostField", "ftp://bob:pw@example.org:2121/pub", '\u0016');
        assertEquals(Arrays.asList("example.org", "example.org", "bob", "pw", "2121", "/pub"), Arrays.asList(text("hostField"),
            text("siteNameField"), text("userNameField"), text("passwordField"), text("portField"), text("remotePathField")));
        AbstractButton anonymous = (AbstractButton) field("anonymousCheckBox");
        assertFalse(anonymous.isSelected());
        // Emptying both user and password ticks the anonymous box.
        type("userNameField", "", 'x');
        type("passwordField", "", 'x');
        assertTrue(anonymous.isSelected());

        // reply returns the message of the dialog it answers. Switching to protocol 7 sets the
        // host to s3.amazonaws.com and the port to 80.
        assertTrue(Dialogs.reply("OK", () -> protocol.setSelectedIndex(7)).contains("Access Key ID"));
        assertEquals("s3.amazonaws.com:80", text("hostField") + ":" + text("portField"));
        // Protocol 4 shows a PRO message but stays chosen and enables the private key field. The
        // compression box, by contrast, is turned back off after its message.
        assertTrue(Dialogs.reply("OK", () -> protocol.setSelectedIndex(4)).contains("PRO"));
        assertEquals(4, protocol.getSelectedIndex());
        assertTrue(((JComponent) field("privateKeyFileField")).isEnabled());
        AbstractButton compression = (AbstractButton) field("dataCompressionCheckBox");
        assertTrue(Dialogs.reply("OK", () -> compression.doClick()).contains("PRO"));
        assertFalse(compression.isSelected());
        type("userNameField", "bob", 'b');
        type("passwordField", "pw", 'w');
        // Filling user and password again clears the anonymous box.
        assertFalse(anonymous.isSelected());

        String id = panel.site.getId();
        press(manager, "Save");
        assertFalse(panel.isChanged(panel.site));
        press(manager, "Close");
        assertFalse(manager.isDisplayable());

        reopen(id, "OK");
        // After reloading, the host from the S3 switch is kept, but the port is 22, because
        // switching to protocol 4 replaced the default 80.
        assertEquals(Arrays.asList("s3.amazonaws.com", "22", "bob", "pw"),
            Arrays.asList(text("hostField"), text("portField"), text("userNameField"), text("passwordField")));
        assertEquals(4, protocol().getSelectedIndex());
        SiteRecord stored = (SiteRecord) new BookmarkStore().records.stream().filter(r -> ((SiteRecord) r).getId().equals(id)).findFirst().get();
        // The record stores protocol number 5 for combo index 4.
        assertEquals("s3.amazonaws.com:22:5", stored.getHost() + ":" + stored.getPort() + ":" + stored.getProtocol());
    }

    @Test
    public void iDiskButtonMakesAWebDavSiteOfTheUserAndCancelChangesNothing() throws Exception
    {
        press(manager, "New Site");
        // Cancelling the iDisk prompt must leave the host empty.
        press(panel, "iDisk", "Cancel");
        assertEquals("", text("hostField"));

        Thread thread = new Thread(() -> {
            JDialog dialog = Dialogs.waitForDialog();
            // HTTPS is chosen and the user joe is entered. The second OK closes the message that
            // follows.
            Dialogs.run(() -> ((JComboBox) Dialogs.find(dialog, JComboBox.class, null)).setSelectedItem("HTTPS"));
            Dialogs.press("joe", "OK");
            Dialogs.press(null, "OK");
        });
        thread.start();
        press(panel, "iDisk");
        thread.join();
        // The site becomes "joe iDisk" on idisk.me.com:443 with the path /joe/ and protocol index
        // 6.
        assertEquals(Arrays.asList("joe iDisk", "idisk.me.com", "443", "joe", "/joe/"), Arrays.asList(text("siteNameField"),
            text("hostField"), text("portField"), text("userNameField"), text("remotePathField")));
        assertEquals(6, protocol().getSelectedIndex());
    }

    @Test
    public void overwriteRuleIsKeptWithTheSiteAndCancelKeepsIt() throws Exception
    {
        press(manager, "New Site");
        Site site = panel.site;
        // Cancel must neither store the rule nor mark the panel as changed.
        chooseRule("Overwrite", "Cancel");
        assertNull(site.getProperties().get(OverwriteRulesDialog.RULE_KEY));
        assertFalse(panel.isChanged(site));
        // OK stores Skip in the site's properties and marks the panel as changed. Saving then
        // writes the rule to the store and clears the flag.
        chooseRule("Skip", "OK");
        assertEquals("Skip", site.getProperties().get(OverwriteRulesDialog.RULE_KEY));
        assertTrue(panel.isChanged(site));
        press(manager, "Save");
        assertFalse(panel.isChanged(site));
        assertEquals("Skip", new BookmarkStore().getProperties(site.getId()).get(OverwriteRulesDialog.RULE_KEY));
    }

    private void chooseRule(String rule, String button) throws Exception
    {
        Thread thread = new Thread(() -> {
            JDialog dialog = Dialogs.waitForDialog();
            Dialogs.run(() -> Dialogs.doClick(dialog, rule));
            Dialogs.press(null, button);
        });
        thread.start();
        press(panel, "Site Overwrite Rules");
        thread.join();
    }

    @Test
    public void bookmarksAreSavedInTheOrderShownAlsoAfterASecondSave() throws Exception
    {
        press(manager, "New Site");
        String id = panel.site.getId();
        // Adds /a, /b and /c through the New prompt. Deleting index 1 and then editing index 0 to
        // /e leaves /e, /c.
        for (String path : new String[] {"/a", "/b", "/c"})
        {
            Thread thread = Dialogs.answer(path);
            press(panel, "New");
            thread.join();
        }
        JList list = (JList) field("bookmarkList");
        Dialogs.run(() -> list.setSelectedIndex(1));
        press(panel, "Delete", "Yes");
        Dialogs.run(() -> list.setSelectedIndex(0));
        Thread thread = Dialogs.answer("/e");
        press(panel, "Edit");
        thread.join();
        press(manager, "Save");

        // The second save after reloading must append /d without reordering, giving /e, /c, /d in
        // both the list and the store.
        reopen(id);
        thread = Dialogs.answer("/d");
        press(panel, "New");
        thread.join();
        press(manager, "Save");
        reopen(id);
        assertEquals(Arrays.asList("/e", "/c", "/d"), Collections.list(((javax.swing.DefaultListModel) ((JList) field("bookmarkList")).getModel()).elements()));
        assertEquals(Arrays.asList("/e", "/c", "/d"), new BookmarkStore().getBookmarks(id));
    }

    @Test
    public void helpLinkFollowsTheProtocolAndOpensItsPageAndTextFieldsHaveAMenu() throws Exception
    {
        press(manager, "New Site");
        JComboBox protocol = protocol();
        HelpLinkListener link = (HelpLinkListener) field("userHelpLink");
        // The help link follows the protocol: entry 48 for the default and 50 for protocol 4.
        assertTrue(link.url.endsWith("kb/entry/48/"));
        Dialogs.reply("OK", () -> protocol.setSelectedIndex(4));
        assertTrue(link.url.endsWith("kb/entry/50/"));
        Dialogs.reply("OK", () -> protocol.setSelectedIndex(7));

        // Recording starts in a new temporary folder so that opened() reports this click only.
        Dialogs.recordOpening(Files.createTempDirectory("open").toFile());
        JComponent label = (JComponent) field("userNameLabel");
        Dialogs.run(() -> {
            for (MouseListener listener : label.getMouseListeners())
                listener.mouseClicked(new MouseEvent(label, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
        });
        // Clicking the user name label opens the link's current URL.
        assertEquals(link.url, Dialogs.opened());

        Dialogs.run(() -> {
            // A modal dialog's setVisible would block this event-thread call, so the dialog is
            // made non-modal first.
            manager.setModal(false);
            manager.setVisible(true);
        });
        JTextComponent host = (JTextComponent) field("hostField");
        JTextComponent path = (JTextComponent) field("remotePathField");
        menu(host, "Select All");
        menu(host, "Copy");
        // The host at this point is s3.amazonaws.com from the switch to protocol 7, and the copy
        // and paste carry it into the path field.
        menu(path, "Paste");
        assertEquals("s3.amazonaws.com", path.getText());
        menu(host, "Select All");
        menu(host, "Cut");
        assertEquals("", host.getText());
    }

    private static void menu(JTextComponent field, String item)
    {
        Dialogs.run(() -> {
            // Only the panel's TextComponentMouseListener is given the right-button popup-trigger
            // press. The popup it shows is then the first element of the menu selection path.
            for (MouseListener listener : field.getMouseListeners())
                if (listener instanceof TextComponentMouseListener)
                    listener.mousePressed(new MouseEvent(field, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, true, MouseEvent.BUTTON3));
            JPopupMenu popup = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
            Dialogs.doClick(popup, item);
        });
    }

    @Test
    public void everyFieldGoesThroughTheFormIntoAnotherSiteAndIsChangedSeesEachEdit() throws Exception
    {
        // Loading a fully filled site and saving it into a blank one must carry every field.
        // isChanged is false against the original after the copy is loaded.
        Site site = SiteStorageTest.fullSite();
        Site copy = Site.newSite();
        Dialogs.reply("OK", () -> panel.loadSite(site));
        Dialogs.reply("OK", () -> {
            assertFalse(panel.isChanged(site));
            panel.saveSite(copy);
            panel.loadSite(copy);
        });
        Dialogs.run(() -> {
            assertFalse(panel.isChanged(site));
            // Changing a single field of the original makes isChanged true.
            site.timeZoneMinutes = 0;
            assertTrue(panel.isChanged(site));
        });
    }

    @Test
    public void protocolSwitchKeepsAPortThatIsNoProtocolsDefault() throws Exception
    {
        press(manager, "New Site");
        // 2121 is no protocol's default, so the switch to protocol 4 leaves it alone, whereas 80
        // became 22 in the first test.
        type("portField", "2121", '1');
        Dialogs.reply("OK", () -> protocol().setSelectedIndex(4));
        assertEquals("2121", text("portField"));
    }

    @Test
    public void hostTextIsReadAsAUrlOnlyWhenItIsNotAnEditOfTheLastText() throws Exception
    {
        press(manager, "New Site");
        type("hostField", "ftp://bob:pw@example.org", '\u0016');
        assertEquals("bob@example.org", text("userNameField") + "@" + text("hostField"));
        // Each eve text only adds to or cuts from the text before it, so neither is read as a URL
        // and the user stays bob.
        type("hostField", "ftp://eve:x@example.org", '\u0016');
        type("hostField", "ftp://eve:x", '\u0016');
        assertEquals("bob", text("userNameField"));
        // This text is not an edit of the last one, so it is parsed. The site name keeps
        // example.org from the first paste.
        type("hostField", "sftp://joe:y@other.org:2222/x", '\u0016');
        assertEquals(Arrays.asList("joe", "other.org", "2222", "/x", "example.org"), Arrays.asList(text("userNameField"),
            text("hostField"), text("portField"), text("remotePathField"), text("siteNameField")));
    }

    @Test
    public void proxyIsChosenAndStoredByNameAndAMissingOneIsReported() throws Exception
    {
        Vector proxies = FormatSettings.getInstance().proxies;
        proxies.add(new ProxyConfig("Office", "proxy.example.org", 3128));
        try
        {
            // A new manager is built after the proxy is added, so its proxy combo can list Office.
            open();
            JComboBox proxy = (JComboBox) field("proxyCombo");
            Site site = Site.newSite();
            site.proxyName = "Office";
            Site copy = Site.newSite();
            Dialogs.run(() -> {
                panel.loadSite(site);
                // Office is selected at index 2. Index 0 saves no proxy name at all.
                assertEquals(2, proxy.getSelectedIndex());
                panel.saveSite(copy);
                proxy.setSelectedIndex(0);
                panel.saveSite(site);
            });
            assertEquals("Office", copy.proxyName);
            assertNull(site.proxyName);

            site.proxyName = "Gone";
            // An unknown name is reported and the combo falls back to index 0.
            assertEquals("Proxy not found", Dialogs.reply("OK", () -> panel.loadSite(site)));
            assertEquals(0, proxy.getSelectedIndex());
        }
        finally
        {
            // The added proxy is removed from the shared settings even when an assertion fails.
            proxies.remove(proxies.size() - 1);
        }
    }
}
