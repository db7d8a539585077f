package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.text.Collator;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import resources.bundle.StringUtil;

/**
 * One file pane: its toolbar, the path combo and the table of the folder it shows. The local pane
 * is a Session; the remote panes are SiteQueues.
 *
 * The actions and listeners of a pane are classes of their own, each named by what it does.
 */
public class Session extends JPanel
{
    /**
     * For problems kept out of the message pane, such as history entries that cannot be resolved;
     * user-facing errors go through messages().
     */
    public static Log log = LogFactory.getLog(Session.class);

    /**
     * Bookmark key of the local pane; a remote pane uses its site's id.
     */
    private static final String LOCAL_BOOKMARKS = "local"; //NOI18N

    /**
     * Share of the table width for each column, in percent.
     */
    private static final int[] COLUMN_WIDTHS = { 50, 12, 23, 15 };

    /**
     * True for a remote pane (a SiteQueue).
     */
    public final boolean queueMode;

    /**
     * Column 0 holds the TreeNode; row 0 is the parent entry "..".
     */
    public final JTable table = new JTable();

    /**
     * The column order must match the rows built in refreshView and COLUMN_WIDTHS: Name, Size,
     * Modified, Permissions.
     */
    private final DefaultTableModel model = new DefaultTableModel(new Object[] {
        StringUtil.tran("Name"), StringUtil.tran("Size"), StringUtil.tran("Modified"), StringUtil.tran("Permissions") }, 0);

    public final SearchField searchField = new SearchField();

    /**
     * Compares type-ahead text with names; its strength is set in the constructor.
     */
    public final Collator collator = Collator.getInstance();

    /**
     * The row of the last type-ahead match; the next search starts below it.
     */
    public int lastMatchRow = 0;

    /**
     * The roots of the path combo and the folder shown; set before the buttons ask for it.
     */
    protected SiteTree tree = new SiteTree(new TreeNode[0]);

    public final JPopupMenu fileMenu = new JPopupMenu();

    public final JPopupMenu bookmarkMenu = new JPopupMenu();

    public final JPopupMenu contextMenu = new JPopupMenu();

    public final JPopupMenu historyMenu = new JPopupMenu();

    public final JButton fileMenuButton = new JButton(StringUtil.tran("File"));

    public final JButton bookmarkButton = new JButton(new BookmarkButtonAction(this));

    public final JButton contextButton = new JButton(new ContextButtonAction(this));

    public final JButton historyButton = new JButton(new HistoryButtonAction(this));

    /**
     * The buttons of the toolbars take their enabled state from their actions whenever the view
     * changes. A remote pane has a second bar for its connection.
     */
    private final JToolBar toolBar = new JToolBar();

    /**
     * Filled only on a remote pane; refreshView walks it anyway and finds nothing on the local
     * one.
     */
    private final JToolBar connectBar = new JToolBar();

    protected final JComboBox pathCombo = new JComboBox();

    /**
     * Replaced by each setRoots; the renderer and the combo listener always read the current one.
     */
    protected ItemComboModel pathModel;

    /**
     * The folder whose listing is in files, and that listing, unfiltered.
     */
    private TreeNode listed;

    protected List files = new Vector();

    /**
     * Where the files of this pane are: the local disk, or the site of a remote pane while it is
     * connected (else null).
     */
    protected Connection connection;

    /**
     * Lower-case filter text; rows whose name does not contain it are hidden.
     */
    private String filter = ""; //NOI18N

    /**
     * The selected nodes, taken by prepareSelection() before a menu shows.
     */
    protected final Vector selection = new Vector();

    public Session(boolean queueMode)
    {
        super(new BorderLayout());

        this.queueMode = queueMode;
        // A remote pane starts without a connection; the local one is connected from the start.
        connection = queueMode ? null : new LocalConnection();

        // Primary strength: a typed "E" also finds names that start with "é".
        collator.setStrength(Collator.PRIMARY);

        // setModel must come first: the column model is built from it, and getColumn(0) needs its
        // columns.
        table.setModel(model);
        // No editor for any column: the cells are read-only.
        table.setDefaultEditor(Object.class, null);
        table.setShowGrid(false);
        table.getColumnModel().getColumn(0).setCellRenderer(new NodeRenderer());
        table.addKeyListener(new TypeAheadListener(this));
        table.addFocusListener(new TableFocusListener(this));
        table.addMouseListener(new PopupTriggerListener(this));
        // JTable binds Enter in this same input map to moving down a row; this entry takes its
        // place.
        table.getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "enter_pressed"); //NOI18N
        table.getActionMap().put("enter_pressed", new EnterAction(this)); //NOI18N

        JScrollPane scrollPane = new JScrollPane(table);
        // Column widths are recomputed whenever the scroll pane is resized.
        scrollPane.addComponentListener(new ColumnWidthListener(this));
        // Clicks on the empty area below the rows reach the viewport, not the table.
        scrollPane.getViewport().addMouseListener(new FocusTableListener(this));
        scrollPane.getViewport().addMouseListener(new PopupTriggerListener(this));

        searchField.setIcon(MainController.searchIcon);
        searchField.addKeyListener(new SearchKeyListener(this));
        // Clicks are taken on the icon label, not on the field, so clicking the text does not
        // clear it.
        searchField.iconLabel.addMouseListener(new SearchIconListener(this));

        fileMenuButton.addMouseListener(new FileMenuListener(this));
        contextButton.addMouseListener(new ContextMenuListener(this));
        bookmarkButton.addMouseListener(new BookmarkMenuListener(this));
        historyButton.addMouseListener(new HistoryMenuListener(this));

        JButton refreshButton = new JButton(StringUtil.tran("Refresh"));
        refreshButton.addActionListener(new RefreshListener(this));

        // The path combo indents each folder below its parent.
        DefaultListCellRenderer renderer = new DefaultListCellRenderer();
        pathCombo.setRenderer((list, value, index, selected, focused) -> {
            JLabel label = (JLabel) renderer.getListCellRendererComponent(list,
                value == null ? null : ((TreeNode) value).getDisplayName(), index, selected, focused);
            // The left inset grows 12 pixels per level: depth 2 gives 2 + 24 = 26.
            label.setBorder(BorderFactory.createEmptyBorder(1, 2 + 12 * pathModel.getDepth(index), 1, 2));
            return label;
        });
        // Picking a folder in the combo shows it.
        pathCombo.addActionListener(event -> {
            Object node = pathModel.getSelectedItem();
            // Picking the folder already listed does nothing, so it is not listed again.
            if (node != null && !node.equals(listed))
                show((TreeNode) node);
        });

        toolBar.setFloatable(false);
        toolBar.add(fileMenuButton);
        toolBar.add(contextButton);
        toolBar.add(bookmarkButton);
        // History belongs to the remote tabs.
        if (queueMode)
            toolBar.add(historyButton);
        toolBar.add(refreshButton);
        toolBar.add(searchField);

        JPanel top = new JPanel(new BorderLayout());
        top.add(toolBar, BorderLayout.NORTH);

        if (queueMode)
        {
            connectBar.setFloatable(false);
            connectBar.add(new JButton(new ConnectAction(this)));
            connectBar.add(new JButton(new DisconnectAction(this)));
            // Each click opens another pane, which becomes a tab when it is activated.
            JButton newTabButton = new JButton(StringUtil.tran("New Tab"), MainController.newTabIcon);
            // Each click makes a new SiteQueue.
            newTabButton.addActionListener(event -> new NewTabAction(new SiteQueue()).actionPerformed(event));
            connectBar.add(newTabButton);
            top.add(connectBar, BorderLayout.CENTER);
        }

        top.add(pathCombo, BorderLayout.SOUTH);
        add(top, BorderLayout.NORTH);
        add(scrollPane, BorderLayout.CENTER);

        // The local pane's roots are the file system roots, such as "/" or the drive letters; a
        // remote pane starts with none.
        setRoots(queueMode ? new TreeNode[0]
            : Arrays.stream(File.listRoots()).map(TreeNode::fromFile).toArray(TreeNode[]::new));
    }

    /**
     * Gives the path combo new roots; the pane shows no folder until the next navigation.
     */
    protected final void setRoots(TreeNode[] roots)
    {
        tree = new SiteTree(roots);
        pathModel = new ItemComboModel(tree);
        pathCombo.setModel(pathModel);
        // Clearing both keeps the table from showing a folder of the old roots.
        listed = null;
        files = new Vector();
        refreshView();
    }

    /**
     * The folder the pane shows, or null.
     */
    public TreeNode selectedNode()
    {
        return tree.currentNode;
    }

    public boolean isConnected()
    {
        return connection != null;
    }

    public boolean isConnecting()
    {
        // The local pane never has a connection in progress.
        return false;
    }

    /**
     * Makes this pane the active one.
     */
    public void activate()
    {
        MainController.getInstance().setActiveSession(this);
    }

    /**
     * Shows a folder given by its path.
     */
    public void navigate(String target)
    {
        // A relative path starts at the working folder, and normalize resolves "..": "a/../b"
        // becomes b there.
        File folder = new File(target).getAbsoluteFile().toPath().normalize().toFile();

        // A missing path is not a directory either and gets the same warning.
        if (folder.isDirectory())
            show(TreeNode.fromFile(folder));
        else
            messages().warn(StringUtil.tran("Not a folder") + ": " + target); //NOI18N
    }

    /**
     * The local pane is always connected: it has no site to connect to or leave.
     */
    public void reconnect(BucketInfo target, boolean force)
    {
    }

    public void disconnect()
    {
    }

    /**
     * Shows a folder. With synchronized browsing on, the other side (the local pane, or the
     * selected remote tab) enters the folder of the same name too, or goes up with this one.
     */
    protected void show(TreeNode folder)
    {
        // Read before display replaces listed.
        TreeNode from = listed;
        WindowManager window = MainController.getInstance().windowManager;
        Session other = other();

        display(folder);

        // There is nothing to follow for the first folder shown (from null), with no other pane,
        // or while the other is disconnected or shows no folder.
        if (window.synchronizedBrowsing && from != null && other != null && other != this && other.isConnected()
            && other.selectedNode() != null)
            other.follow(from, folder);
    }

    /**
     * The pane across: the selected remote tab for the local pane, the local pane for a remote one.
     */
    private Session other()
    {
        WindowManager window = MainController.getInstance().windowManager;
        return this == window.localSession ? MainController.getActiveSiteQueue() : window.localSession;
    }

    /**
     * A folder on this pane's side, by its path.
     */
    private TreeNode folderAt(String path)
    {
        // A remote path is resolved on the site of the folder shown, so a remote pane must show
        // one.
        return queueMode ? BucketInfo.withPath((BucketInfo) selectedNode(), path) : TreeNode.fromFile(new File(path));
    }

    /**
     * The folder becomes the current node of the path combo, and its files are listed; a remote
     * folder is added to the history.
     */
    private void display(TreeNode folder)
    {
        listed = folder;
        // addItem must come before refreshFiles, which lists selectedNode(), the combo's current
        // node.
        pathModel.addItem(folder);
        refreshFiles();

        // History is kept only for remote folders, and only while connected.
        if (folder instanceof BucketInfo && isConnected())
            BookmarkStore.getInstance().addHistory(((BucketInfo) folder).getLabel());
    }

    /**
     * Does here what the other pane did in going from one folder to the other.
     */
    private void follow(TreeNode from, TreeNode to)
    {
        TreeNode here = selectedNode();

        // Two cases: the other pane entered a subfolder, so the folder of that name is entered
        // here; or it went up, so this pane goes up too if its folder has the name the other left.
        // From /a to /a/b enters b here; from /a/b to /a takes /x/b to /x.
        if (from.equals(to.getParentNode()))
        {
            // files is the unfiltered listing, so a filter does not hide the match.
            for (int i = 0; i < files.size(); i++)
            {
                TreeNode node = (TreeNode) files.get(i);

                if (node.isDirectory() && node.getName().equals(to.getName()))
                {
                    display(node);
                    return;
                }
            }
            messages().warn(StringUtil.tran("Folder not found") + ": " + to.getName() + " (" + here + ")"); //NOI18N
        }
        else if (to.equals(from.getParentNode()) && here.getParentNode() != null && here.getName().equals(from.getName()))
            display(here.getParentNode());
    }

    public void synchronizedBrowsing()
    {
        WindowManager window = MainController.getInstance().windowManager;
        // One setting shared by every pane.
        window.synchronizedBrowsing = !window.synchronizedBrowsing;
    }

    /**
     * Reads the current folder again.
     */
    public void refreshFiles()
    {
        listed = selectedNode();
        // Cleared first, so a failed read shows an empty table, not the old folder's files.
        files = new Vector();

        try
        {
            if (listed != null && connection != null)
                files = connection.list(listed);
        }
        catch (IOException e)
        {
            messages().error(listed, e);

            // The server has closed the connection: the pane is no longer connected.
            if (!connection.isOpen())
            {
                connection.close();
                connection = null;
            }
        }

        refreshView();
    }

    /**
     * Fills the table from the listing, without the rows that the filter hides.
     */
    public void refreshView()
    {
        DateFormat dateFormat = FormatSettings.getInstance().getDateFormat();

        model.setRowCount(0);

        if (selectedNode() != null)
        {
            // Row 0 is the parent entry; at a root its node is null and the renderer shows ".."
            // without an icon.
            model.addRow(new Object[] { selectedNode().getParentNode(), "", "", "" }); //NOI18N

            for (int i = 0; i < files.size(); i++)
            {
                TreeNode node = (TreeNode) files.get(i);

                // An empty filter matches every name.
                if (node.getName().toLowerCase().contains(filter))
                    model.addRow(new Object[] { node, node.isDirectory() ? "" : SwingUtil.formatSize(node.getSize()), //NOI18N
                        dateFormat.format(new Date(node.modified)), node.permissions });
            }
        }

        // The row numbers have changed, so type-ahead starts from the top again.
        lastMatchRow = 0;

        for (JToolBar bar : new JToolBar[] { toolBar, connectBar })
        {
            for (Component item : bar.getComponents())
            {
                // Buttons without an action, such as File and Refresh, keep their state.
                if (item instanceof JButton && ((JButton) item).getAction() != null)
                    item.setEnabled(((JButton) item).getAction().isEnabled());
            }
        }
    }

    public void applyFilter(String text)
    {
        // Lower-cased here, as refreshView compares it with lower-cased names.
        filter = text.toLowerCase();
    }

    /**
     * Enter: a folder, or "..", is entered.
     */
    public void submit()
    {
        int row = table.getSelectedRow();
        // Row 0 holds the parent, so Enter on ".." goes up; at a root it holds null and nothing
        // happens.
        TreeNode node = row < 0 ? null : (TreeNode) table.getValueAt(row, 0);

        if (node != null && node.isDirectory())
            show(node);
    }

    /**
     * Takes the selected rows, without "..", for the menus and their actions.
     */
    public void prepareSelection()
    {
        selection.clear();

        int[] rows = table.getSelectedRows();

        for (int i = 0; i < rows.length; i++)
        {
            // Row 0 is ".." and never part of the selection.
            if (rows[i] > 0)
                selection.add(table.getValueAt(rows[i], 0));
        }
    }

    public void updateMenu()
    {
        // Rebuilt each time, from the selection prepareSelection() took just before.
        fileMenu.removeAll();
        addFileItems(fileMenu);
        addFolderItems(fileMenu);
    }

    public void updateContext()
    {
        contextMenu.removeAll();
        addFileItems(contextMenu);
        addFolderItems(contextMenu);
    }

    /**
     * The entries about the selection that prepareSelection() took.
     */
    private void addFileItems(JPopupMenu menu)
    {
        // Entries about one file appear only when exactly one is selected.
        TreeNode file = selection.size() == 1 ? (TreeNode) selection.get(0) : null;

        JMenu newMenu = new JMenu(StringUtil.tran("New"));
        File[] templates = FormatSettings.getInstance().getTemplatesDir().listFiles();
        // Templates are listed by file name; each becomes an entry of New.
        Arrays.sort(templates);

        for (int i = 0; i < templates.length; i++)
            newMenu.add(new NewFileAction(this, templates[i].getName(), templates[i].getPath()));

        menu.add(newMenu);

        if (file != null)
        {
            menu.add(new OpenAction(this, file));

            JMenu openWith = new JMenu(StringUtil.tran("Open With"));
            Vector programs = FormatSettings.getInstance().programs;

            for (int i = 0; i < programs.size(); i++)
                openWith.add(new OpenWithAction(this, (ProgramEntry) programs.get(i), file));

            openWith.add(new ChooseProgramAction(this));
            menu.add(openWith);

            if (file.isLocal() && file.isFile())
                menu.add(new ExecuteAction(this));
            if (file.isLocal())
                menu.add(new RevealAction(this, file));
        }

        menu.add(new ViewAction(this));
        menu.add(new EditAction(this));
        menu.addSeparator();
        menu.add(new TransferAction(this));
        menu.add(new MoveToAction(this, false));
        menu.add(new RenameAction(this));
        menu.add(new DeleteAction(this, false));
        menu.add(new PropertiesAction(this, false));
        // Tab 1 opens the dialog at its Permissions part.
        menu.add(new PropertiesTabAction(this, StringUtil.tran("Permissions") + "...", false, 1)); //NOI18N

        // Queue to: the other side's folder, then its bookmarks.
        JMenu queueTo = new JMenu(StringUtil.tran("Queue to"));
        Session other = other();

        // The other side's entries need it connected and showing a folder.
        if (other != null && other.isConnected() && other.selectedNode() != null)
        {
            queueTo.add(new QueueToAction(this, other.selectedNode()));
            List bookmarks = other.getBookmarks();

            for (int i = 0; i < bookmarks.size(); i++)
                queueTo.add(new QueueToAction(this, other.folderAt((String) bookmarks.get(i))));
        }

        JMenu queueMenu = new JMenu(StringUtil.tran("Queue"));
        queueMenu.add(new QueueAction(this));
        queueMenu.add(queueTo);
        queueMenu.add(new MoveToAction(this, true));
        queueMenu.add(new DeleteAction(this, true));
        queueMenu.add(new PropertiesAction(this, true));
        queueMenu.add(new SendCommandAction(this));
        menu.add(queueMenu);

        menu.addSeparator();
        menu.add(new CopyUrlAction(this));
        if (queueMode)
            menu.add(new CopyWebUrlAction(this));
        menu.add(new PreviewAction(this));

        if (file != null)
        {
            menu.add(new WebSearchAction(this, file.getName(), true));
            menu.add(new WebSearchAction(this, file.getName(), false));
        }

        // A selection means rows are shown, so selectedNode() is not null here.
        if (!selection.isEmpty() && selectedNode().isLocal())
        {
            // The archive is named after the one file or folder, else after the folder shown.
            String name = file == null ? selectedNode().getDisplayName()
                : file.isFile() ? file.getName().replaceFirst("\\.[^.]*$", "") : file.getName(); //NOI18N
            TreeNode archive = TreeNode.fromFile(new File(selectedNode().toFile(), name + ".zip")); //NOI18N

            menu.addSeparator();
            // A selected archive is not offered to add to itself.
            if (!archive.equals(file))
                menu.add(new AddToArchiveAction(this, archive));
            menu.add(new NewArchiveAction(this, archive));
        }

        // A remote .zip file is an archive too.
        if (file instanceof ArchiveNode || file != null && file.isFile() && file.getName().toLowerCase().endsWith(".zip")) //NOI18N
        {
            menu.add(new ExtractHereAction(this, file));
            menu.add(new ExtractToAction(this, file));
        }

        if (connection instanceof WebDavConnection)
        {
            menu.addSeparator();
            menu.add(new LockAction(this));
            menu.add(new UnlockAction(this));
            menu.add(new LocksAction(this));
        }

        if (connection instanceof S3Connection)
        {
            menu.addSeparator();
            if (!selection.isEmpty())
            {
                menu.add(new CopyTorrentUrlAction(this));
                menu.add(new CopySignedUrlAction(this));
            }
            // On an S3 pane the files are BucketInfo nodes; only a bucket mounted on the site can
            // be unmounted.
            if (file != null && ((BucketInfo) file).getSite().getBuckets().contains(file))
                menu.add(new UnmountAction(this, (BucketInfo) file));
            menu.add(new MountAction(this));
            menu.add(new DistributionsAction(this));
        }

        menu.addSeparator();
    }

    /**
     * The entries about the folder shown.
     */
    private void addFolderItems(JPopupMenu menu)
    {
        menu.add(new SearchAction(this));
        menu.add(new ShellAction(this));
        // add(String) returns the new item, which takes the listener.
        menu.add(StringUtil.tran("Refresh")).addActionListener(new RefreshListener(this));

        JCheckBoxMenuItem synchronizedItem = new JCheckBoxMenuItem(new SyncBrowsingAction(this));
        // The check box shows the shared setting, which may have been changed from another pane.
        synchronizedItem.setSelected(MainController.getInstance().windowManager.synchronizedBrowsing);
        menu.add(synchronizedItem);
    }

    public void updateBookmarks()
    {
        bookmarkMenu.removeAll();
        bookmarkMenu.add(new AddBookmarkAction(this));
        bookmarkMenu.add(new RemoveBookmarkAction(this));

        if (queueMode)
        {
            bookmarkMenu.add(new EditBookmarkAction(this));
            bookmarkMenu.add(new SavePathAction(this, true));
            bookmarkMenu.add(new SavePathAction(this, false));
        }

        List bookmarks = getBookmarks();

        // The separator only appears when bookmarks follow.
        if (!bookmarks.isEmpty())
            bookmarkMenu.addSeparator();

        for (int i = 0; i < bookmarks.size(); i++)
            bookmarkMenu.add(new BookmarkEntryAction(this, (String) bookmarks.get(i)));
    }

    /**
     * The sites of the history, each to connect to again, then the folders visited, newest first.
     */
    public void updateHistory()
    {
        historyMenu.removeAll();

        List urls = BookmarkStore.getInstance().getHistory();
        Vector sites = new Vector();
        Vector folders = new Vector();

        for (int i = 0; i < urls.size(); i++)
        {
            try
            {
                BucketInfo folder = SiteQueue.resolve((String) urls.get(i));
                Site site = (Site) folder.getSite();

                // A site is listed once, at its first entry; later entries only add their folders.
                if (sites.stream().noneMatch(known -> ((Site) known).matches(site, true)))
                {
                    sites.add(site);
                    // Reconnecting goes to the site's start folder, not the folder of the entry.
                    historyMenu.add(new ReconnectAction(this, BucketInfo.forSite(site, site.remotePath)));
                }
                folders.add(new HistoryEntryAction(this, folder));
            }
            catch (IOException e)
            {
                // An entry that cannot be resolved is logged and left out of the menu.
                log.warn(urls.get(i), e);
            }
        }

        historyMenu.addSeparator();
        for (int i = 0; i < folders.size(); i++)
            historyMenu.add((HistoryEntryAction) folders.get(i));
        historyMenu.addSeparator();
        historyMenu.add(new ClearHistoryAction(this));
    }

    public void clearHistory()
    {
        BookmarkStore.getInstance().clearHistory();
    }

    /**
     * The Site Manager on the bookmarks of the pane's site; the local pane has none.
     */
    public void editBookmark()
    {
    }

    /**
     * Saves the remote folder, or the local one, as the start folder of the pane's site; the local
     * pane has no site.
     */
    public void savePath(boolean remote)
    {
    }

    /**
     * The live bookmark list of this pane.
     */
    protected List getBookmarks()
    {
        return BookmarkStore.getInstance().getBookmarks(LOCAL_BOOKMARKS);
    }

    public void addCurrentDirectory()
    {
        List bookmarks = getBookmarks();
        String path = selectedNode().getPath();

        // No duplicates; the store is saved only when the list changed.
        if (!bookmarks.contains(path))
        {
            bookmarks.add(path);
            BookmarkStore.getInstance().save();
        }
    }

    public void removeCurrentDirectory()
    {
        if (getBookmarks().remove(selectedNode().getPath()))
            BookmarkStore.getInstance().save();
    }

    /**
     * The selected rows' nodes, without "..".
     */
    protected final List selectedFiles()
    {
        prepareSelection();
        // A copy, so a later prepareSelection() does not change the caller's list.
        return new Vector(selection);
    }

    /**
     * The selected files, or the node of row 0 when only ".." is selected.
     */
    private List selectedOrParent()
    {
        List nodes = selectedFiles();

        // ".." counts only when nothing else is selected; at a root its node is null and the list
        // stays empty.
        if (nodes.isEmpty() && table.isRowSelected(0) && table.getValueAt(0, 0) != null)
            nodes.add(table.getValueAt(0, 0));

        return nodes;
    }

    /**
     * True when a row other than ".." is selected.
     */
    private boolean hasFileSelection()
    {
        int[] rows = table.getSelectedRows();
        // The rows come in ascending order, so the last one is above 0 when any is: [0] gives
        // false, [0, 3] true.
        return rows.length > 0 && rows[rows.length - 1] > 0;
    }

    protected static Log messages()
    {
        return MainController.getInstance().getMessageLog(null);
    }

    /**
     * The work of a job on one node.
     */
    private interface NodeJob
    {
        void run(Connection on, TreeNode node) throws Exception;
    }

    /**
     * Does the job on each node now, on the pane's connection, then reads the folder once; or adds
     * one task per node to the window's queue, each on a login of its own and reading the folder
     * when it has run. A task is named name and its node.
     */
    private void perform(boolean queued, String name, List nodes, NodeJob job)
    {
        for (int i = 0; i < nodes.size(); i++)
        {
            TreeNode node = (TreeNode) nodes.get(i);
            String task = name + " " + node; //NOI18N

            if (queued)
            {
                // Each task opens and closes a connection of its own; a failing job skips the
                // refresh of this pane.
                MainController.getInstance().windowManager.queue.add(task, () -> {
                    try (Connection on = Connection.open(node))
                    {
                        job.run(on, node);
                    }
                    // The refresh touches Swing, so it goes to the event thread.
                    SwingUtilities.invokeLater(this::refreshFiles);
                });
                continue;
            }

            try
            {
                job.run(connection, node);
            }
            catch (Exception e)
            {
                // A failing node is reported and the others still run; the folder is read once
                // afterwards.
                messages().error(task, e);
            }
        }

        if (!queued)
            refreshFiles();
    }

    public boolean canDelete()
    {
        return isConnected() && hasFileSelection();
    }

    /**
     * Deletes the selected files and folders with all they hold, after asking.
     */
    public void delete(boolean queued)
    {
        List nodes = selectedFiles();

        // One file is named in the question; more show their count, such as "Delete 3 files?".
        if (nodes.isEmpty() || JOptionPane.showConfirmDialog(this,
            StringUtil.tran("Delete") + " " + (nodes.size() == 1 ? nodes.get(0) : nodes.size() + " " + StringUtil.tran("files")) + "?", //NOI18N
            StringUtil.tran("Delete"), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
            return;

        perform(queued, StringUtil.tran("Delete"), nodes, Session::deleteTree);
    }

    private static void deleteTree(Connection on, TreeNode node) throws IOException
    {
        if (node.isDirectory())
        {
            // Children are deleted first, so each folder is empty by the time it is deleted
            // itself.
            List children = on.list(node);

            for (int i = 0; i < children.size(); i++)
                deleteTree(on, (TreeNode) children.get(i));
        }

        on.delete(node);
    }

    public boolean canRename()
    {
        return isConnected() && table.getSelectedRowCount() == 1 && table.getSelectedRow() > 0;
    }

    /**
     * Asks the new name of the selected file; an empty or unchanged name does nothing.
     */
    public void rename()
    {
        List nodes = selectedFiles();

        if (nodes.size() != 1)
            return;

        TreeNode node = (TreeNode) nodes.get(0);
        String name = (String) JOptionPane.showInputDialog(this, StringUtil.tran("New name") + ":", StringUtil.tran("Rename"), //NOI18N
            JOptionPane.QUESTION_MESSAGE, null, null, node.getName());

        // The trimmed name is the one compared and used.
        if (name != null && name.trim().length() > 0 && !name.trim().equals(node.getName()))
            perform(false, StringUtil.tran("Rename"), nodes, (on, renamed) -> on.rename(renamed, name.trim()));
    }

    /**
     * Makes the file name in dir, a copy of the template at path.
     */
    public void createEntry(TreeNode dir, String name, String path)
    {
        perform(false, StringUtil.tran("New") + " " + name, List.of(dir), (on, folder) -> { //NOI18N
            // An existing entry of that name stops the copy instead of overwriting it; perform
            // reports the error.
            if (on.list(folder).stream().anyMatch(node -> ((TreeNode) node).getName().equals(name)))
                throw new FileAlreadyExistsException(name);

            try (InputStream in = new FileInputStream(path); OutputStream out = on.write(folder, name))
            {
                in.transferTo(out);
            }
        });
    }

    /**
     * The properties of the selection: name, size and date, and the permission grid, whose Apply
     * sets the permissions of every selected file, now or through the queue. The tab is the part
     * that shows first.
     */
    public void showProperties(boolean queued, int tab)
    {
        List nodes = selectedOrParent();

        if (nodes.isEmpty())
            return;

        TreeNode first = (TreeNode) nodes.get(0);
        long size = 0;

        // Folders have no size of their own here, as in the table.
        for (int i = 0; i < nodes.size(); i++)
            size += ((TreeNode) nodes.get(i)).isDirectory() ? 0 : ((TreeNode) nodes.get(i)).getSize();

        JPanel general = new JPanel(new GridLayout(0, 2, 12, 4));
        general.add(new JLabel(StringUtil.tran("Name") + ":")); //NOI18N
        general.add(new JLabel(nodes.size() == 1 ? first.getName() : nodes.size() + " " + StringUtil.tran("files"))); //NOI18N
        general.add(new JLabel(StringUtil.tran("Size") + ":")); //NOI18N
        general.add(new JLabel(SwingUtil.formatSize(size)));
        general.add(new JLabel(StringUtil.tran("Modified") + ":")); //NOI18N
        general.add(new JLabel(FormatSettings.getInstance().getDateFormat().format(new Date(first.modified))));

        // Rows owner, group, others; columns read, write, execute: the order of "rwxr-xr-x".
        JPanel grid = new JPanel(new GridLayout(4, 4));
        JCheckBox[] boxes = new JCheckBox[9];
        // Indices 0 to 3 head the grid; 4 to 6 label its rows.
        String[] labels = { "", "Read", "Write", "Execute", "Owner", "Group", "Others" }; //NOI18N

        for (int i = 0; i < 4; i++)
            grid.add(new JLabel(StringUtil.tran(labels[i])));

        for (int i = 0; i < 9; i++)
        {
            // i / 3 is 0, 1 or 2 at the first box of each row.
            if (i % 3 == 0)
                grid.add(new JLabel(StringUtil.tran(labels[4 + i / 3])));

            boxes[i] = new JCheckBox();
            // Only a 9-letter string fills the boxes: "rwxr-x---" checks boxes 0 to 3 and 5;
            // anything else leaves all clear.
            boxes[i].setSelected(first.permissions.length() == 9 && first.permissions.charAt(i) != '-');
            grid.add(boxes[i]);
        }

        // On S3 the permissions are the access control list of the first file or bucket.
        BucketAclModel acl = null;
        Component permissionsPart = grid;

        // The ACL of the first node is shown and, on Apply, given to every selected node.
        if (connection instanceof S3Connection)
        {
            try
            {
                acl = new BucketAclModel(((S3Connection) connection).getAcl(first));
            }
            catch (IOException e)
            {
                messages().error(first, e);
                // Without the ACL there is nothing to show, so no dialog opens.
                return;
            }

            JTable grants = new JTable(acl.createTableModel());
            grants.setPreferredScrollableViewportSize(grants.getPreferredSize());
            permissionsPart = new JScrollPane(grants);
        }

        JTabbedPane parts = new JTabbedPane();
        parts.addTab(StringUtil.tran("General"), general);
        parts.addTab(StringUtil.tran("Permissions"), permissionsPart);
        // A tab beyond the last shows the last: 5 gives 1.
        parts.setSelectedIndex(Math.min(tab, parts.getTabCount() - 1));

        String[] options = { StringUtil.tran("Apply"), StringUtil.tran("Cancel") };
        String title = StringUtil.tran(queued ? "Change Properties" : "Properties"); //NOI18N

        // Only Apply returns 0; Cancel and closing the dialog leave everything unchanged.
        if (JOptionPane.showOptionDialog(this, parts, title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE, null,
            options, options[0]) != 0)
            return;

        if (acl != null)
        {
            // The grants are taken from the table model after the user's edits.
            AclPolicy policy = new AclPolicy(acl.policy.owner);
            policy.grants.addAll(acl.getGrants());
            perform(queued, title + " " + acl.toAclString(), nodes, (on, node) -> ((S3Connection) on).setAcl(node, policy)); //NOI18N
            return;
        }

        StringBuilder permissions = new StringBuilder();

        for (int i = 0; i < 9; i++)
            permissions.append(boxes[i].isSelected() ? "rwx".charAt(i % 3) : '-'); //NOI18N

        // Every node, folders included, gets the same permissions.
        perform(queued, title + " " + permissions, nodes, (on, node) -> on.chmod(node, permissions.toString())); //NOI18N
    }

    public void view(TreeNode file)
    {
        openEditor(file, false);
    }

    public void edit(TreeNode file)
    {
        openEditor(file, true);
    }

    /**
     * A window with the file's text; an editable one has a Save button that writes it back.
     */
    private void openEditor(TreeNode file, boolean editable)
    {
        JTextArea text = new JTextArea(25, 60);

        try (InputStream in = connection.read(file))
        {
            // Decoded with the platform's default charset, the one the Save button encodes with.
            text.setText(new String(in.readAllBytes()));
        }
        catch (IOException e)
        {
            messages().error(file, e);
            return;
        }

        text.setCaretPosition(0);
        text.setEditable(editable);

        JFrame frame = new JFrame(file.getName());
        frame.add(new JScrollPane(text), BorderLayout.CENTER);

        if (editable)
        {
            JButton save = new JButton(StringUtil.tran("Save"));
            // Save writes the whole text back through the pane's connection, replacing the file,
            // then reads the folder again.
            save.addActionListener(event -> perform(false, StringUtil.tran("Save"), List.of(file), (on, saved) -> {
                try (OutputStream out = on.write(saved.getParentNode(), saved.getName()))
                {
                    out.write(text.getText().getBytes());
                }
            }));
            frame.add(save, BorderLayout.SOUTH);
        }

        frame.pack();
        DialogLocator.center(MainController.getInstance().mainFrame, frame);
        frame.setVisible(true);
    }

    /**
     * A folder is entered; a file goes to the desktop's program for it.
     */
    public void open(TreeNode file)
    {
        if (file.isDirectory())
        {
            show(file);
            return;
        }

        try
        {
            Platform.open(localCopy(file));
        }
        catch (IOException e)
        {
            messages().error(file, e);
        }
    }

    /**
     * The file itself when it is local, else a copy downloaded into a new temporary folder.
     */
    final File localCopy(TreeNode file) throws IOException
    {
        if (file.isLocal())
            return file.toFile();

        // A new temporary folder for each copy keeps files of the same name apart and the name
        // unchanged for the program.
        File copy = new File(Files.createTempDirectory("unnamed").toFile(), file.getName()); //NOI18N

        try (InputStream in = connection.read(file))
        {
            Files.copy(in, copy.toPath());
        }

        return copy;
    }

    /**
     * A remote file is downloaded first, by the active pane, whose menu offered it.
     */
    public static void openWith(ProgramEntry program, TreeNode file)
    {
        try
        {
            // The active pane downloads, as its connection holds the file.
            run(new ProcessBuilder(program.path, MainController.getInstance().getActiveSession().localCopy(file).getPath()));
        }
        catch (IOException e)
        {
            messages().error(file, e);
        }
    }

    /**
     * Lets the user pick a program, adds it to "Open With" and opens the selected file with it.
     */
    public void chooseProgram()
    {
        List nodes = selectedFiles();
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(StringUtil.tran("Choose Program"));

        if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION)
            return;

        ProgramEntry program = new ProgramEntry(chooser.getSelectedFile().getPath());
        FormatSettings.getInstance().addProgram(program);

        // The program is stored whatever is selected; it is only opened with exactly one file.
        if (nodes.size() == 1)
            openWith(program, (TreeNode) nodes.get(0));
    }

    /**
     * Runs the selected local file in its folder.
     */
    public void execute()
    {
        List nodes = selectedFiles();

        if (nodes.size() == 1)
        {
            File file = ((TreeNode) nodes.get(0)).toFile();
            // The program runs with the file's own folder as its working folder.
            run(new ProcessBuilder(file.getPath()).directory(file.getParentFile()));
        }
    }

    /**
     * Starts a program; what it prints goes to the message log.
     */
    private static void run(ProcessBuilder builder)
    {
        try
        {
            // Errors are merged into the output, so one reader empties both streams and the
            // process does not stall on a full pipe.
            Process process = builder.redirectErrorStream(true).start();

            // The reader runs on its own thread until the process closes its output.
            new Thread(() -> {
                try (BufferedReader reader = process.inputReader())
                {
                    for (String line; (line = reader.readLine()) != null; )
                        messages().info(line);
                }
                catch (IOException e)
                {
                    messages().error(builder.command(), e);
                }
            }).start();
        }
        catch (IOException e)
        {
            messages().error(builder.command(), e);
        }
    }

    /**
     * Opens the folder that holds the file.
     */
    public static void revealInFileManager(TreeNode file)
    {
        try
        {
            Platform.open(file.toFile().getParentFile());
        }
        catch (IOException e)
        {
            messages().error(file, e);
        }
    }

    /**
     * Puts the URLs of the selected files on the clipboard, one a line; kind 1 is the file's own URL
     * (a remote one without the password), kind 2 its torrent (S3), kind 3 a signed one that expires
     * after the hours asked for (S3), kind 4 its address on the site's website.
     */
    public void copyUrl(int kind)
    {
        List nodes = selectedOrParent();
        StringBuilder urls = new StringBuilder();
        Date expiry = null;

        if (kind == 3)
        {
            String hours = (String) JOptionPane.showInputDialog(this, StringUtil.tran("Hours") + ":", StringUtil.tran("Copy Signed URL"), //NOI18N
                JOptionPane.QUESTION_MESSAGE, null, null, "24"); //NOI18N

            if (hours == null)
                return;
            // The long literal keeps the product from overflowing an int: 6 gives now plus
            // 21,600,000 ms.
            expiry = new Date(System.currentTimeMillis() + IntParser.parse(hours.trim(), 24) * 3600000L);
        }

        for (int i = 0; i < nodes.size(); i++)
        {
            TreeNode node = (TreeNode) nodes.get(i);
            // A local file always gives its file URI, whatever the kind; kind 1 gives the remote
            // label.
            urls.append(i > 0 ? "\n" : "").append(node.isLocal() ? node.toFile().toURI().toString() //NOI18N
                : kind == 2 ? ((S3Connection) connection).torrentUrl(node)
                : kind == 3 ? ((S3Connection) connection).signedUrl(node, expiry)
                : kind == 4 ? webUrl((BucketInfo) node) : ((BucketInfo) node).getLabel());
        }

        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(urls.toString()), null);
    }

    /**
     * Asks the name of a bucket, of another account too, and shows it in the root of the pane's S3
     * site from now on; an empty name or one mounted already changes nothing.
     */
    public void mountExternalBucket()
    {
        // Works only on an S3 pane showing a folder, whose node is a BucketInfo.
        Site site = (Site) ((BucketInfo) selectedNode()).getSite();
        String name = JOptionPane.showInputDialog(this, StringUtil.tran("Bucket") + ":", StringUtil.tran("Mount External Bucket"), //NOI18N
            JOptionPane.QUESTION_MESSAGE);
        // The site's list is read before the store's changes, as it is built from them once.
        List buckets = site.getBuckets();
        List names = BookmarkStore.getInstance().getBucketNames(site.getId());

        // Names are compared and stored trimmed.
        if (name == null || name.trim().isEmpty() || names.contains(name.trim()))
            return;

        names.add(name.trim());
        buckets.add(BucketInfo.create(site, name.trim()));
        BookmarkStore.getInstance().save();
        refreshFiles();
    }

    /**
     * Opens the CloudFront distributions of the S3 site's account; New makes one of the bucket
     * shown, or of the one selected in the root.
     */
    public void listDistributions()
    {
        List nodes = selectedFiles();
        // Inside a bucket the shown folder decides; in the root the first selected bucket, or,
        // with none, "/", whose empty bucket name passes null.
        TreeNode node = selectedNode().getPath().length() > 1 || nodes.isEmpty() ? selectedNode() : (TreeNode) nodes.get(0);
        String bucket = S3Connection.bucket(node.getPath());
        new MainWindow(this, bucket.isEmpty() ? null : BucketInfo.create((Site) ((BucketInfo) node).getSite(), bucket)).setVisible(true);
    }

    public void unmount(BucketInfo mount)
    {
        List buckets = mount.getSite().getBuckets();

        // Both the stored name and the site's node are removed, as mounting added both.
        BookmarkStore.getInstance().getBucketNames(mount.getSite().getId()).remove(mount.getName());
        buckets.remove(mount);
        BookmarkStore.getInstance().save();
        refreshFiles();
    }

    /**
     * Opens the selected files in the web browser.
     */
    public void previewInBrowser()
    {
        List nodes = selectedFiles();

        for (int i = 0; i < nodes.size(); i++)
        {
            try
            {
                TreeNode node = (TreeNode) nodes.get(i);
                Platform.browse(node.isLocal() ? node.toFile().toURI().toString() : webUrl((BucketInfo) node));
            }
            catch (IOException e)
            {
                messages().error(nodes.get(i), e);
            }
        }
    }

    /**
     * The site's website, or http:// and its domain, followed by the file's path.
     */
    private static String webUrl(BucketInfo node)
    {
        Site site = (Site) node.getSite();
        String website = site.website.trim().isEmpty() ? "http://" + site.getDomain() : site.website.trim(); //NOI18N

        return website.replaceAll("/+$", "") + node.getPath(); //NOI18N
    }

    /**
     * The active pane has a file selected and a remote pane is connected.
     */
    public static boolean canQueue()
    {
        Session active = MainController.getInstance().getActiveSession();
        SiteQueue remote = MainController.getActiveSiteQueue();

        return active != null && active.hasFileSelection() && remote != null && remote.isConnected();
    }

    /**
     * Copies the selected files into the other side's folder now.
     */
    public void transferSelected()
    {
        // Needs the pane across; its shown folder is the target.
        transfer(false, false, selectedFiles(), this, other(), other().selectedNode());
    }

    /**
     * Queues the selection of the active pane for the other side's folder.
     */
    public static void queueSelected()
    {
        queueTo(MainController.getInstance().getActiveSession().other().selectedNode());
    }

    /**
     * Queues the selection of the active pane for a folder of the other side.
     */
    public static void queueTo(TreeNode folder)
    {
        Session active = MainController.getInstance().getActiveSession();
        transfer(true, false, active.selectedFiles(), active, active.other(), folder);
    }

    /**
     * Copies the nodes of the source pane into the folder of the target pane, each side on a login
     * of its own: now on a worker thread, or as one queued task per node. A move then deletes each
     * node that was copied whole. The panes read their folders again when it is done.
     */
    private static void transfer(boolean queued, boolean move, List nodes, Session source, Session target, TreeNode folder)
    {
        String name = StringUtil.tran(move ? "Move to" : "TransferCopy"); //NOI18N

        if (queued)
        {
            // One task per node, each with logins of its own.
            for (int i = 0; i < nodes.size(); i++)
                MainController.getInstance().windowManager.queue.add(name + " " + nodes.get(i) + " > " + folder, //NOI18N
                    copier(move, List.of(nodes.get(i)), source, target, folder));
        }
        else if (!nodes.isEmpty())
        {
            TransferQueue.Job job = copier(move, nodes, source, target, folder);

            // The copy runs off the event thread; its outcome goes to the message log.
            new Thread(() -> {
                try
                {
                    job.run();
                    messages().info(name + " " + nodes + ": " + StringUtil.tran("done")); //NOI18N
                }
                catch (Exception e)
                {
                    messages().error(name + " " + nodes, e); //NOI18N
                }
            }).start();
        }
    }

    /**
     * The work of a transfer; the rules are those of the remote side's site.
     */
    private static TransferQueue.Job copier(boolean move, List nodes, Session source, Session target, TreeNode folder)
    {
        return () -> {
            // All nodes come from one side, so the first decides the source connection and the
            // direction.
            TreeNode first = (TreeNode) nodes.get(0);

            try (Connection from = Connection.open(first); Connection to = Connection.open(folder))
            {
                // The remote side's site sets the rules: the folder's when uploading, the first
                // node's when downloading.
                Transfer transfer = new Transfer(from, to, (Site) ((BucketInfo) (first.isLocal() ? folder : first)).getSite(),
                    first.isLocal());

                // A move copies node by node, to delete each one that was copied whole.
                if (!move)
                    transfer.copy(nodes, folder);
                else
                {
                    for (int i = 0; i < nodes.size(); i++)
                    {
                        TreeNode node = (TreeNode) nodes.get(i);

                        // A node is deleted only when copy reports it was copied whole.
                        if (transfer.copy(List.of(node), folder))
                            deleteTree(from, node);
                    }
                }
            }
            finally
            {
                // The panes are read again even after a failure, on the event thread.
                SwingUtilities.invokeLater(() -> {
                    target.refreshFiles();
                    if (move)
                        source.refreshFiles();
                });
            }
        };
    }

    /**
     * Moves the selected files into a folder chosen in a dialog: the other side's folder, one of this
     * pane's bookmarks, or a path typed. On this pane the connection moves them; to the other side
     * they are copied, then deleted.
     */
    public void moveTo(boolean queued)
    {
        List nodes = selectedFiles();

        if (nodes.isEmpty())
            return;

        Session other = other();
        TreeNode across = other != null && other.isConnected() ? other.selectedNode() : null;
        // A remote folder is offered as its label, the form the dialog shows and compares.
        String acrossPath = across == null ? null : across.isLocal() ? across.getPath() : ((BucketInfo) across).getLabel();
        Vector choices = new Vector(getBookmarks());

        // The pane across comes first in the choices.
        if (across != null)
            choices.add(0, acrossPath);

        DialogLocator dialog = new DialogLocator(MainController.getInstance().mainFrame, true, StringUtil.tran("Move to"),
            StringUtil.tran("Please input the target directory"), choices.toArray(), acrossPath, true);
        dialog.setVisible(true);

        if (dialog.result != 0 || dialog.path.isEmpty())
            return;

        // Only the exact entry of the pane across moves across; any other path is taken on this
        // side and moved by this pane's connection.
        if (dialog.path.equals(acrossPath))
            transfer(queued, true, nodes, this, other, across);
        else
        {
            TreeNode folder = folderAt(dialog.path);
            perform(queued, StringUtil.tran("Move to"), nodes, (on, node) -> on.move(node, folder));
        }
    }

    /**
     * Asks for a command and queues it for the pane's folder; its answer goes to the message log.
     */
    public void sendCommand()
    {
        String command = JOptionPane.showInputDialog(this, StringUtil.tran("Command") + ":", StringUtil.tran("Send command"), //NOI18N
            JOptionPane.QUESTION_MESSAGE);

        // Needs a non-blank command and a folder shown; the trimmed command is sent.
        if (command != null && command.trim().length() > 0 && selectedNode() != null)
            perform(true, StringUtil.tran("Send command") + " " + command.trim(), List.of(selectedNode()), //NOI18N
                (on, folder) -> messages().info(on.execute(folder, command.trim())));
    }

    /**
     * A console window: each line typed runs in the pane's folder on its connection, and what it
     * answers shows below.
     */
    public void openShellConsole()
    {
        JFrame frame = new JFrame(StringUtil.tran("Shell Console") + " - " + selectedNode()); //NOI18N
        JTextArea output = new JTextArea(20, 80);
        JTextField input = new JTextField();

        output.setEditable(false);
        input.addActionListener(event -> {
            String command = input.getText().trim();
            input.setText(""); //NOI18N
            output.append("> " + command + "\n"); //NOI18N

            try
            {
                // Runs on the event thread, and the connection is checked for each line.
                output.append((isConnected() ? connection.execute(selectedNode(), command).stripTrailing()
                    : StringUtil.tran("Not connected")) + "\n"); //NOI18N
            }
            catch (IOException e)
            {
                // An error shows as its message in the output instead of a dialog.
                output.append(e.getMessage() + "\n"); //NOI18N
            }
        });

        frame.add(new JScrollPane(output), BorderLayout.CENTER);
        frame.add(input, BorderLayout.SOUTH);
        frame.pack();
        DialogLocator.center(MainController.getInstance().mainFrame, frame);
        frame.setVisible(true);
    }

    /**
     * Opens the web search for the query; when not direct the user may change the query first.
     */
    public static void searchWeb(String query, boolean direct)
    {
        if (!direct)
            query = (String) JOptionPane.showInputDialog(MainController.getInstance().mainFrame, StringUtil.tran("Search Web") + ":", //NOI18N
                StringUtil.tran("Edit Search"), JOptionPane.QUESTION_MESSAGE, null, null, query);

        if (query == null || query.trim().length() == 0)
            return;

        try
        {
            // The query is URL-encoded in UTF-8 and appended to the search URL, spaces becoming
            // "+".
            Platform.browse(FormatSettings.getInstance().searchUrl + URLEncoder.encode(query.trim(), StandardCharsets.UTF_8));
        }
        catch (IOException e)
        {
            messages().error(query, e);
        }
    }

    /**
     * Adds the selected files and folders to a zip archive, which is made when it does not exist.
     */
    public void addToArchive(TreeNode archive)
    {
        List nodes = selectedFiles();

        perform(false, StringUtil.tran("Add to"), List.of(archive), (on, file) -> {
            // The new archive is built in a temporary file, as the old one is read while building;
            // writing it in place would overwrite what is being read.
            File temp = File.createTempFile("archive", ".zip"); //NOI18N

            try
            {
                try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(temp)))
                {
                    // ZipOutputStream refuses a second entry of the same name, so every name
                    // written is recorded.
                    Set names = new HashSet();

                    for (int i = 0; i < nodes.size(); i++)
                        addEntries(zip, (TreeNode) nodes.get(i), "", names); //NOI18N

                    // The entries the archive had, except those just added again.
                    if (connection.list(file.getParentNode()).contains(file))
                    {
                        try (ZipInputStream old = new ZipInputStream(connection.read(file)))
                        {
                            for (ZipEntry entry; (entry = old.getNextEntry()) != null; )
                            {
                                // add returns false for a name already written, so new entries win
                                // over old ones.
                                if (names.add(entry.getName()))
                                {
                                    // Only the name is carried over into the new entry.
                                    zip.putNextEntry(new ZipEntry(entry.getName()));
                                    old.transferTo(zip);
                                    zip.closeEntry();
                                }
                            }
                        }
                    }
                }

                try (InputStream in = new FileInputStream(temp);
                    OutputStream out = connection.write(file.getParentNode(), file.getName()))
                {
                    in.transferTo(out);
                }
            }
            finally
            {
                // The temporary file is removed whether or not the upload succeeded.
                temp.delete();
            }
        });
    }

    /**
     * A folder becomes an entry "name/" followed by what it holds.
     */
    private void addEntries(ZipOutputStream zip, TreeNode node, String prefix, Set names) throws IOException
    {
        // "a.txt" in folder "docs" becomes "docs/a.txt"; the folder itself "docs/".
        String name = prefix + node.getName() + (node.isDirectory() ? "/" : ""); //NOI18N

        names.add(name);
        zip.putNextEntry(new ZipEntry(name));

        if (!node.isDirectory())
        {
            try (InputStream in = connection.read(node))
            {
                in.transferTo(zip);
            }
        }

        // Closed before the folder's children, as only one entry can be open at a time.
        zip.closeEntry();

        if (node.isDirectory())
        {
            List children = connection.list(node);

            for (int i = 0; i < children.size(); i++)
                addEntries(zip, (TreeNode) children.get(i), name, names);
        }
    }

    /**
     * Asks where the archive goes, starting from the one suggested.
     */
    public void addToNewArchive(TreeNode file)
    {
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(StringUtil.tran("Add To Archive"));
        // The chooser starts on the suggested archive's local path.
        chooser.setSelectedFile(file.toFile());

        if (chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION)
            addToArchive(TreeNode.fromFile(chooser.getSelectedFile()));
    }

    /**
     * Unpacks a zip archive into the target folder, with the folders it holds.
     */
    public void extract(TreeNode file, TreeNode target)
    {
        perform(false, StringUtil.tran("Extract to"), List.of(target), (on, into) -> {
            try (ZipInputStream zip = new ZipInputStream(connection.read(file)))
            {
                for (ZipEntry entry; (entry = zip.getNextEntry()) != null; )
                {
                    // "a/b/c.txt" makes folders a and b and writes c.txt; "a/b/" is a directory
                    // entry, and split drops its trailing empty part.
                    String[] parts = entry.getName().split("/"); //NOI18N
                    TreeNode folder = into;

                    for (int i = 0; i < parts.length - (entry.isDirectory() ? 0 : 1); i++)
                        folder = connection.mkdir(folder, parts[i]);

                    if (!entry.isDirectory())
                    {
                        try (OutputStream out = connection.write(folder, parts[parts.length - 1]))
                        {
                            zip.transferTo(out);
                        }
                    }
                }
            }
        });
    }

    /**
     * Unpacks the archive into a folder chosen outside the pane.
     */
    public void extractTo(ArchiveNode file, TreeNode target)
    {
        extract(file, target);
    }

    /**
     * Asks for a name pattern (* and ? as wildcards), finds the matching files and folders under
     * the current folder, and goes to the folder of the one the user picks.
     */
    public void search()
    {
        TreeNode folder = selectedNode();
        String pattern = JOptionPane.showInputDialog(this, StringUtil.tran("File name pattern") + ":", StringUtil.tran("Search"), //NOI18N
            JOptionPane.QUESTION_MESSAGE);

        if (folder == null || pattern == null || pattern.trim().length() == 0)
            return;

        Vector found = new Vector();
        try
        {
            // Each * becomes .* and each ? becomes ., the rest is quoted literally, case ignored:
            // "*.txt" matches "Notes.TXT".
            find(folder, "(?i)\\Q" + pattern.trim().replace("*", "\\E.*\\Q").replace("?", "\\E.\\Q") + "\\E", found); //NOI18N
        }
        catch (IOException e)
        {
            messages().error(folder, e);
        }

        if (found.isEmpty())
        {
            JOptionPane.showMessageDialog(this, StringUtil.tran("No files found"), StringUtil.tran("Search"), JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        Object choice = JOptionPane.showInputDialog(this, StringUtil.tran("Files found") + ":", StringUtil.tran("Search"), //NOI18N
            JOptionPane.PLAIN_MESSAGE, null, found.toArray(), found.get(0));

        if (choice == null)
            return;

        show(((TreeNode) choice).getParentNode());

        // Row 0 is "..", so the search starts at 1.
        for (int row = 1; row < table.getRowCount(); row++)
        {
            if (choice.equals(table.getValueAt(row, 0)))
                SwingUtil.selectRow(table, row);
        }
    }

    private void find(TreeNode folder, String regex, Vector found) throws IOException
    {
        // Lists the whole tree below the folder, one request per folder.
        List children = connection.list(folder);

        for (int i = 0; i < children.size(); i++)
        {
            TreeNode node = (TreeNode) children.get(i);

            if (node.getName().matches(regex))
                found.add(node);

            if (node.isDirectory())
                find(node, regex, found);
        }
    }

    /**
     * Shares the table's width among the columns.
     */
    public static void applyColumnWidth(Session session, int width)
    {
        TableColumnModel columns = session.table.getColumnModel();

        // The shares add up to 100: a width of 800 gives 400, 96, 184 and 120.
        for (int i = 0; i < COLUMN_WIDTHS.length; i++)
            columns.getColumn(i).setPreferredWidth(width * COLUMN_WIDTHS[i] / 100);
    }

    /**
     * The filter box: a text field with an icon at its right end, which reports clicks to the
     * mouse listeners of iconLabel.
     */
    public static final class SearchField extends JTextField
    {
        public final JLabel iconLabel = new JLabel();

        public SearchField()
        {
            // 12 columns wide; the right margin of 18 keeps text clear of the icon.
            super(12);
            setMargin(new Insets(0, 0, 0, 18));
            add(iconLabel);
        }

        /**
         * The icon keeps to the right end whatever width the toolbar gives the field.
         */
        @Override
        public void setBounds(int x, int y, int width, int height)
        {
            super.setBounds(x, y, width, height);
            // An 18-pixel label 20 pixels in from the right, over the margin: a width of 150 puts
            // it at x 130.
            iconLabel.setBounds(width - 20, 0, 18, height);
        }

        public void setIcon(Icon icon)
        {
            iconLabel.setIcon(icon);
        }
    }

    /**
     * Shows the node of column 0 with its icon, and row 0 as "..".
     */
    private static final class NodeRenderer extends DefaultTableCellRenderer
    {
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean focused,
            int row, int column)
        {
            // The super call sets colours and selection; text and icon are replaced after.
            super.getTableCellRendererComponent(table, value, selected, focused, row, column);

            TreeNode node = (TreeNode) value;
            // Row 0 reads ".." whatever it holds, a null node at a root included.
            setText(row == 0 ? ".." : node.getDisplayName()); //NOI18N
            setIcon(node == null ? null : MainController.getInstance().getIconProvider().getIcon(node));
            return this;
        }
    }
}
