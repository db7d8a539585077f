package unnamed;

import java.awt.Frame;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import resources.bundle.StringUtil;

/**
 * Opens the program's window and holds its parts.
 */
public class WindowManager
{
    /**
     * The remote panes of the window; null until a window is open.
     */
    public JTabbedPane tabs;

    /**
     * Replaced with a new session by every openWindow call.
     */
    public Session localSession;

    public JMenu sitesMenu;

    /**
     * The message log of the window.
     */
    public final JTextArea messages = new JTextArea(6, 40);

    public final TransferQueue queue = new TransferQueue();

    /**
     * On: entering or leaving a folder in one pane does the same in the other.
     */
    public boolean synchronizedBrowsing = false;

    /**
     * Opens the window: the local pane in localPath (null: the home folder) beside one remote tab,
     * the queue and the message log below, the log starting with message when it is not null.
     */
    public void openWindow(boolean visible, String message, String localPath, String title, boolean maximized)
    {
        JFrame frame = new JFrame(title != null ? title : StringUtil.tran("File Transfer"));
        // Closing the window ends the program.
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        JMenuBar menuBar = new JMenuBar();
        sitesMenu = new JMenu(StringUtil.tran("Sites"));
        JMenuItem siteManager = new JMenuItem(StringUtil.tran("Site Manager...")); //NOI18N
        siteManager.addActionListener(e -> new SiteManagerDialog(frame).setVisible(true));
        sitesMenu.add(siteManager);
        // Rebuilt each time the menu opens, so sites saved in the Site Manager show without a
        // restart.
        sitesMenu.addMenuListener(new MenuListener()
        {
            @Override
            public void menuSelected(MenuEvent event)
            {
                updateSites();
            }

            @Override
            public void menuDeselected(MenuEvent event)
            {
            }

            @Override
            public void menuCanceled(MenuEvent event)
            {
            }
        });
        menuBar.add(sitesMenu);
        frame.setJMenuBar(menuBar);

        localSession = new Session(false);
        tabs = new JTabbedPane();
        // Starts with one unconnected SiteQueue tab.
        tabs.addTab(StringUtil.tran("Not connected"), new SiteQueue());

        JSplitPane panes = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, localSession, tabs);
        // Extra width is shared evenly between the local and remote panes.
        panes.setResizeWeight(0.5);

        messages.setEditable(false);
        JSplitPane bottom = new JSplitPane(JSplitPane.VERTICAL_SPLIT, queue, new JScrollPane(messages));
        // The queue keeps its rows above the log.
        bottom.setDividerLocation(bottom.getInsets().top + queue.getPreferredSize().height);
        JSplitPane content = new JSplitPane(JSplitPane.VERTICAL_SPLIT, panes, bottom);
        // The browsing panes take 80% of any change in height.
        content.setResizeWeight(0.8);
        frame.getContentPane().add(content);
        frame.setSize(1000, 700);

        if (maximized)
            frame.setExtendedState(Frame.MAXIMIZED_BOTH);

        MainController.getInstance().mainFrame = frame;
        // Set before navigating, so the first listing already has the frame and the active
        // session.
        MainController.getInstance().setActiveSession(localSession);
        localSession.navigate(localPath != null ? localPath : System.getProperty("user.home")); //NOI18N

        if (message != null)
            append(message);

        DialogLocator.center(frame);
        frame.setVisible(visible);
    }

    /**
     * The Sites menu: the Site Manager, then an entry for each saved site.
     */
    private void updateSites()
    {
        // Index 0 is the Site Manager item; the old separator and site entries after it are
        // removed.
        while (sitesMenu.getMenuComponentCount() > 1)
            sitesMenu.remove(1);

        Vector records = BookmarkStore.getInstance().records;

        // The separator is left out when there are no saved sites.
        if (!records.isEmpty())
            sitesMenu.addSeparator();

        for (int i = 0; i < records.size(); i++)
            sitesMenu.add(new SiteEntryAction(localSession, Site.fromRecord((SiteRecord) records.get(i))));
    }

    /**
     * Adds a line to the message log, from any thread.
     */
    public void append(String line)
    {
        SwingUtilities.invokeLater(() -> {
            messages.append(line + "\n"); //NOI18N
            // The caret goes to the end, so the log scrolls to the newest line.
            messages.setCaretPosition(messages.getDocument().getLength());
        });
    }
}
