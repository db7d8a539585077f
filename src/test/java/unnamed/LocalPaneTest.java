/*
 * Drives the main window and a local Session pane through the pane's own action and listener
 * classes instead of real input. Setup builds docs/readme.txt, alpha.txt, data.txt and delta.bin
 * in the temporary folder. On the event thread it then places a new pane in a visible 600x400
 * frame and points it at that folder. Table row 0 is always the parent entry, so a named entry
 * sits one row below its index in the names list. The select helper relies on this.
 */
package unnamed;

import static org.junit.Assert.*;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The window and the local pane, driven through the pane's own action and listener classes.
 */
public class LocalPaneTest
{
    /**
     * The temporary folder is itself the folder browsed, so the parent row points at its parent.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File root;

    private Session pane;

    /**
     * Visible host window for the pane. It is disposed after each test.
     */
    private JFrame frame;

    @Before
    public void showPane() throws Exception
    {
        root = folder.getRoot();
        new File(root, "docs").mkdir();
        for (String name : new String[] { "docs/readme.txt", "alpha.txt", "data.txt", "delta.bin" })
            new File(root, name).createNewFile();

        // The pane and its frame are created and shown on the event thread, as Swing requires.
        Dialogs.run(() -> {
            pane = new Session(false);
            frame = new JFrame();
            frame.add(pane);
            frame.setSize(600, 400);
            frame.setVisible(true);
            pane.navigate(root.getPath());
        });
    }

    @After
    public void closePane()
    {
        Dialogs.run(() -> frame.dispose());
    }

    /**
     * Lists the entries without the parent row, as the expected lists show.
     */
    private List<String> names()
    {
        return Dialogs.names(pane);
    }

    private void select(String name)
    {
        // Row = list index + 1, because row 0 is the parent entry. For example, "docs" at index 0
        // is row 1. A null name picks row 0 itself.
        SwingUtil.selectRow(pane.table, name == null ? 0 : names().indexOf(name) + 1);
    }

    private String shown()
    {
        // The path of the folder the pane currently shows, which is how the tests check where
        // navigation ended.
        return pane.selectedNode().getPath();
    }

    @Test
    public void startOpensTheWindowWithLocalPaneRemoteTabAndMessageLog()
    {
        MainController controller = MainController.getInstance();
        // The last argument false and the null remote path leave the remote tab in queue mode and
        // unconnected, with nothing selected.
        Dialogs.run(() -> controller.windowManager.openWindow(false, "started", root.getPath(), null, false));

        assertEquals(root.getPath(), controller.windowManager.localSession.selectedNode().getPath());
        SiteQueue remote = MainController.getActiveSiteQueue();
        assertTrue(remote.queueMode);
        assertFalse(remote.isConnected());
        assertNull(remote.selectedNode());

        controller.getMessageLog(null).warn("a message");
        // The warning is stored as lastLogEvent at once, while the text area may be updated later.
        assertEquals("a message", controller.lastLogEvent.getValue());
        // An empty event-thread task lets earlier queued log updates run first, so the text check
        // below sees both lines.
        Dialogs.run(() -> {});
        assertTrue(controller.windowManager.messages.getText().contains("started\na message"));
        Dialogs.run(() -> controller.mainFrame.dispose());
    }

    @Test
    public void enterTheParentRowThePathComboAndRefreshBrowse() throws Exception
    {
        // Folders come before files, and the files are sorted by name.
        assertEquals(Arrays.asList("docs", "alpha.txt", "data.txt", "delta.bin"), names());

        select("docs");
        new EnterAction(pane).actionPerformed(null);
        assertEquals(new File(root, "docs").getPath(), shown());
        assertEquals(Arrays.asList("readme.txt"), names());

        // Entering the parent row at 0 takes the pane from docs back to root.
        select(null);
        new EnterAction(pane).actionPerformed(null);
        assertEquals(root.getPath(), shown());

        pane.navigate(new File(root, "docs").getPath());
        // Choosing root in the path combo navigates there, just as entering a folder does.
        Dialogs.run(() -> pane.pathCombo.setSelectedItem(TreeNode.fromFile(root)));
        assertEquals(root.getPath(), shown());
        assertTrue(names().contains("docs"));

        // The file is made outside the pane, so only the refresh can make it appear.
        new File(root, "new.txt").createNewFile();
        new RefreshListener(pane).actionPerformed(null);
        assertTrue(names().contains("new.txt"));
    }

    @Test
    public void typingALetterJumpsToTheNextNameStartingWithIt()
    {
        // Rows are 0 parent, 1 docs, 2 alpha.txt, 3 data.txt and 4 delta.bin.
        TypeAheadListener typeAhead = new TypeAheadListener(pane);
        KeyEvent d = new KeyEvent(pane.table, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_D, 'd');
        KeyEvent a = new KeyEvent(pane.table, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_A, 'a');

        // Each d moves to the next name starting with d after the current row: 1, then 3, then 4.
        // A fourth d stays on 4, so the search does not wrap.
        typeAhead.keyReleased(d);
        assertEquals(1, pane.table.getSelectedRow());
        typeAhead.keyReleased(d);
        typeAhead.keyReleased(d);
        assertEquals(4, pane.table.getSelectedRow());
        typeAhead.keyReleased(d);
        assertEquals(4, pane.table.getSelectedRow());

        // A letter typed with Ctrl held is ignored.
        typeAhead.keyReleased(new KeyEvent(pane.table, KeyEvent.KEY_RELEASED, 0, InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_A, 'a'));
        assertEquals(4, pane.table.getSelectedRow());
        // No name after row 4 starts with a, so the selection stays.
        typeAhead.keyReleased(a);
        assertEquals(4, pane.table.getSelectedRow());

        // After refreshView, a reaches alpha.txt at row 2.
        pane.refreshView();
        typeAhead.keyReleased(a);
        assertEquals(2, pane.table.getSelectedRow());
    }

    @Test
    public void filterNarrowsTheRowsAndItsIconClearsIt()
    {
        // The filter "TXT" matches alpha.txt and data.txt regardless of case. The parent row stays
        // at row 0 while filtering.
        pane.searchField.setText("TXT");
        new SearchKeyListener(pane).keyReleased(new KeyEvent(pane.searchField, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_T, 't'));
        assertEquals(Arrays.asList("alpha.txt", "data.txt"), names());
        assertEquals(root.getParent(), ((TreeNode) pane.table.getValueAt(0, 0)).getPath());
        assertSame(MainController.clearSearchIcon, pane.searchField.iconLabel.getIcon());

        // Escape leaves the filter in place. Only the icon clears it.
        new SearchKeyListener(pane).keyReleased(new KeyEvent(pane.searchField, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_ESCAPE, '\u001b'));
        assertEquals(Arrays.asList("alpha.txt", "data.txt"), names());

        // Clicking the icon empties the field, brings back all four entries and restores the
        // search icon.
        new SearchIconListener(pane).mouseClicked(null);
        assertEquals("", pane.searchField.getText());
        assertEquals(4, names().size());
        assertSame(MainController.searchIcon, pane.searchField.iconLabel.getIcon());
    }

    @Test
    public void columnWidthsAreSharedOnTheFirstResizeOnly()
    {
        JScrollPane scrollPane = (JScrollPane) pane.table.getParent().getParent();
        // An empty event-thread task lets pending layout run, so the viewport has its real width.
        Dialogs.run(() -> {});
        int width = scrollPane.getViewport().getWidth();

        // On its first resize the listener gives column 0 half the viewport width, for example 290
        // of 580, and then removes itself.
        assertEquals(width / 2, pane.table.getColumnModel().getColumn(0).getPreferredWidth());
        assertFalse(Arrays.stream(scrollPane.getComponentListeners()).anyMatch(l -> l instanceof ColumnWidthListener));
    }

    @Test
    public void menusShowForTheFolderAndNotBeforeOne()
    {
        // Each menu must open showing the Search... item for the selected file. Opening the
        // context menu also makes this pane the active session.
        select("alpha.txt");
        Dialogs.run(() -> new ContextMenuListener(pane).mousePressed(press(pane.contextButton, false)));
        assertShowsSearch(pane.contextMenu);
        assertSame(pane, MainController.getInstance().getActiveSession());

        Dialogs.run(() -> new FileMenuListener(pane).mousePressed(press(pane.fileMenuButton, false)));
        assertShowsSearch(pane.fileMenu);

        Dialogs.run(() -> new PopupTriggerListener(pane).mouseReleased(press(pane.table, true)));
        assertShowsSearch(pane.contextMenu);

        // A pane that has never navigated has no folder, so its file menu must stay hidden. The
        // event's source is taken from the other pane only to have a component to point at.
        Session empty = new Session(false);
        Dialogs.run(() -> new FileMenuListener(empty).mousePressed(press(pane.fileMenuButton, false)));
        assertFalse(empty.fileMenu.isVisible());
    }

    private static MouseEvent press(java.awt.Component source, boolean popupTrigger)
    {
        // A press at (5,5) with one click, button 1, and the popup-trigger flag set as the caller
        // asks.
        return new MouseEvent(source, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, popupTrigger, MouseEvent.BUTTON1);
    }

    private static void assertShowsSearch(JPopupMenu menu)
    {
        assertTrue(menu.isVisible());
        assertTrue(Arrays.stream(menu.getComponents()).anyMatch(item -> item instanceof JMenuItem && "Search...".equals(((JMenuItem) item).getText())));
        // The menu is hidden again so the next check starts with no menu showing.
        Dialogs.run(() -> menu.setVisible(false));
    }

    @Test
    public void bookmarkAddedTwiceIsKeptOnceSurvivesARestartAndRemovingTwiceIsHarmless()
    {
        String docs = new File(root, "docs").getPath();
        pane.navigate(docs);
        // Adding the same folder twice must store it once. A new BookmarkStore reads the stored
        // list again, standing in for a restart.
        new AddBookmarkAction(pane).actionPerformed(null);
        new AddBookmarkAction(pane).actionPerformed(null);
        assertEquals(1, new BookmarkStore().getBookmarks("local").stream().filter(docs::equals).count());

        pane.navigate(root.getPath());
        Dialogs.run(() -> new BookmarkMenuListener(pane).mousePressed(press(pane.bookmarkButton, false)));
        // The bookmark just added is the last item in the bookmark menu, and clicking it navigates
        // back to docs.
        JMenuItem entry = (JMenuItem) pane.bookmarkMenu.getComponent(pane.bookmarkMenu.getComponentCount() - 1);
        assertEquals(docs, entry.getText());
        Dialogs.run(() -> entry.doClick());
        assertEquals(docs, shown());

        // Removing the bookmark a second time must not fail or bring it back.
        new RemoveBookmarkAction(pane).actionPerformed(null);
        new RemoveBookmarkAction(pane).actionPerformed(null);
        assertFalse(new BookmarkStore().getBookmarks("local").contains(docs));
    }

    @Test
    public void searchListsMatchesUnderTheFolderAndGoesToTheChosenOne() throws Exception
    {
        // "*.TXT" matches regardless of case. The search ends in docs with readme.txt selected.
        Dialogs.answer(new SearchAction(pane), "*.TXT", null);
        assertEquals(new File(root, "docs").getPath(), shown());
        assertEquals("readme.txt", ((TreeNode) pane.table.getValueAt(pane.table.getSelectedRow(), 0)).getName());

        // A pattern that matches nothing must leave the pane where it was.
        Dialogs.answer(new SearchAction(pane), "*.zip", null);

        // A blank pattern opens no further dialog and leaves the pane unchanged.
        Dialogs.answer(new SearchAction(pane), " ");
        assertNull(Dialogs.showingDialog());
        assertEquals(new File(root, "docs").getPath(), shown());
    }
}
