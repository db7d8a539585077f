package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.io.File;
import java.text.Collator;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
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
 * The actions and listeners of a pane are the Session$N classes. Session must not declare
 * anonymous classes: javac would give them those names.
 */
public class Session extends JPanel
{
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

    private final DefaultTableModel model = new DefaultTableModel(new Object[] {
        StringUtil.tran("Name"), StringUtil.tran("Size"), StringUtil.tran("Modified"), StringUtil.tran("Permissions") }, 0);

    public final SearchField searchField = new SearchField();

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

    public final JButton fileMenuButton = new JButton(StringUtil.tran("File"));

    public final JButton bookmarkButton = new JButton(new Session$22(this));

    public final JButton contextButton = new JButton(new Session$10(this));

    protected final JComboBox pathCombo = new JComboBox();

    protected ItemComboModel pathModel;

    /**
     * The folder whose listing is in files, and that listing, unfiltered.
     */
    private TreeNode listed;

    protected List files = new Vector();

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

        // Primary strength: a typed "E" also finds names that start with "é".
        collator.setStrength(Collator.PRIMARY);

        table.setModel(model);
        // No editor for any column: the cells are read-only.
        table.setDefaultEditor(Object.class, null);
        table.setShowGrid(false);
        table.getColumnModel().getColumn(0).setCellRenderer(new NodeRenderer());
        table.addKeyListener(new Session$4(this));
        table.addFocusListener(new Session$48(this));
        table.addMouseListener(new Session$43(this));
        table.getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "enter_pressed"); //NOI18N
        table.getActionMap().put("enter_pressed", new Session$69(this)); //NOI18N

        JScrollPane scrollPane = new JScrollPane(table);
        scrollPane.addComponentListener(new Session$49(this));
        scrollPane.getViewport().addMouseListener(new Session$64(this));
        scrollPane.getViewport().addMouseListener(new Session$43(this));

        searchField.setIcon(MainController.searchIcon);
        searchField.addKeyListener(new Session$51(this));
        searchField.iconLabel.addMouseListener(new Session$25(this));

        fileMenuButton.addMouseListener(new Session$30(this));
        contextButton.addMouseListener(new Session$52(this));
        bookmarkButton.addMouseListener(new Session$35(this));

        JButton refreshButton = new JButton(StringUtil.tran("Refresh"));
        refreshButton.addActionListener(new Session$20(this));

        // The path combo indents each folder below its parent.
        DefaultListCellRenderer renderer = new DefaultListCellRenderer();
        pathCombo.setRenderer((list, value, index, selected, focused) -> {
            JLabel label = (JLabel) renderer.getListCellRendererComponent(list,
                value == null ? null : ((TreeNode) value).getDisplayName(), index, selected, focused);
            label.setBorder(BorderFactory.createEmptyBorder(1, 2 + 12 * pathModel.getDepth(index), 1, 2));
            return label;
        });
        // Picking a folder in the combo shows it.
        pathCombo.addActionListener(event -> {
            Object node = pathModel.getSelectedItem();
            if (node != null && !node.equals(listed))
                show((TreeNode) node);
        });

        JToolBar toolBar = new JToolBar();
        toolBar.setFloatable(false);
        toolBar.add(fileMenuButton);
        toolBar.add(contextButton);
        toolBar.add(bookmarkButton);
        toolBar.add(refreshButton);
        toolBar.add(searchField);

        JPanel top = new JPanel(new BorderLayout());
        top.add(toolBar, BorderLayout.NORTH);
        top.add(pathCombo, BorderLayout.SOUTH);
        add(top, BorderLayout.NORTH);
        add(scrollPane, BorderLayout.CENTER);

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
        return !queueMode;
    }

    public boolean isConnecting()
    {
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
        File folder = new File(target).getAbsoluteFile().toPath().normalize().toFile();

        if (folder.isDirectory())
            show(TreeNode.fromFile(folder));
        else
            MainController.getInstance().getMessageLog(null).warn(StringUtil.tran("Not a folder") + ": " + target); //NOI18N
    }

    /**
     * Shows a folder: it becomes the current node of the path combo, and its files are listed.
     */
    protected void show(TreeNode folder)
    {
        listed = folder;
        pathModel.addItem(folder);
        refreshFiles();
    }

    /**
     * Reads the current folder again.
     */
    public void refreshFiles()
    {
        listed = selectedNode();
        files = listed == null ? new Vector() : listed.getChildren();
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
            model.addRow(new Object[] { selectedNode().getParentNode(), "", "", "" }); //NOI18N

            for (int i = 0; i < files.size(); i++)
            {
                TreeNode node = (TreeNode) files.get(i);

                if (node.getName().toLowerCase().contains(filter))
                    model.addRow(new Object[] { node, node.isDirectory() ? "" : SwingUtil.formatSize(node.getSize()), //NOI18N
                        dateFormat.format(new Date(node.modified)), node.permissions });
            }
        }

        lastMatchRow = 0;
        bookmarkButton.setEnabled(bookmarkButton.getAction().isEnabled());
    }

    public void applyFilter(String text)
    {
        filter = text.toLowerCase();
    }

    /**
     * Enter: a folder, or "..", is entered.
     */
    public void submit()
    {
        int row = table.getSelectedRow();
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
            if (rows[i] > 0)
                selection.add(table.getValueAt(rows[i], 0));
        }
    }

    public void updateMenu()
    {
        fileMenu.removeAll();
        addFolderItems(fileMenu);
    }

    public void updateContext()
    {
        contextMenu.removeAll();
        addFolderItems(contextMenu);
    }

    /**
     * The entries about the folder shown.
     */
    private void addFolderItems(JPopupMenu menu)
    {
        menu.add(new Session$18(this));
        menu.add(StringUtil.tran("Refresh")).addActionListener(new Session$20(this));
    }

    public void updateBookmarks()
    {
        bookmarkMenu.removeAll();
        bookmarkMenu.add(new Session$3(this));
        bookmarkMenu.add(new Session$68(this));

        List bookmarks = getBookmarks();

        if (!bookmarks.isEmpty())
            bookmarkMenu.addSeparator();

        for (int i = 0; i < bookmarks.size(); i++)
            bookmarkMenu.add(new Session$47(this, (String) bookmarks.get(i)));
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
        find(folder, "(?i)\\Q" + pattern.trim().replace("*", "\\E.*\\Q").replace("?", "\\E.\\Q") + "\\E", found); //NOI18N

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

        for (int row = 1; row < table.getRowCount(); row++)
        {
            if (choice.equals(table.getValueAt(row, 0)))
                SwingUtil.selectRow(table, row);
        }
    }

    private static void find(TreeNode folder, String regex, Vector found)
    {
        List children = folder.getChildren();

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
            super.getTableCellRendererComponent(table, value, selected, focused, row, column);

            TreeNode node = (TreeNode) value;
            setText(row == 0 ? ".." : node.getDisplayName()); //NOI18N
            setIcon(node == null ? null : MainController.getInstance().getIconProvider().getIcon(node));
            return this;
        }
    }
}
