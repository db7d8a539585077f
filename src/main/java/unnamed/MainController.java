package unnamed;

import java.util.Set;

import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.impl.SimpleLog;

import resources.bundle.StringUtil;
import resources.images.ImageLoader;

/**
 * The program: its settings, its windows and what they share.
 */
public final class MainController
{
    /**
     * Made on first use by getInstance.
     */
    private static MainController instance = null;

    public static Icon defaultIcon = ImageLoader.blankIcon();

    public static Icon actionsIcon = ImageLoader.blankIcon();

    public static Icon bookmarkIcon = ImageLoader.blankIcon();

    public static Icon searchIcon = ImageLoader.blankIcon();

    public static Icon clearSearchIcon = ImageLoader.blankIcon();

    public static Icon viewIcon = ImageLoader.blankIcon();

    public static Icon editIcon = ImageLoader.blankIcon();

    public static Icon archiveIcon = ImageLoader.blankIcon();

    public static Icon connectIcon = ImageLoader.blankIcon();

    public static Icon disconnectIcon = ImageLoader.blankIcon();

    public static Icon reconnectIcon = ImageLoader.blankIcon();

    public static Icon newTabIcon = ImageLoader.blankIcon();

    public static Icon historyIcon = ImageLoader.blankIcon();

    public static Icon clearHistoryIcon = ImageLoader.blankIcon();

    public static Icon transferIcon = ImageLoader.blankIcon();

    public static Icon queueIcon = ImageLoader.blankIcon();

    public static Icon moveIcon = ImageLoader.blankIcon();

    /**
     * Editing a file bigger than this (bytes) asks first.
     */
    public static long editSizeLimit = 1024 * 1024;

    /**
     * The charset names of this machine, read once by the first site settings panel.
     */
    public static Set availableCharsets = null;

    public final WindowManager windowManager = new WindowManager();

    public final GlobalActions actions = new GlobalActions();

    /**
     * True only in the licensed PRO edition, which this build is not.
     */
    public final boolean connected = false;

    /**
     * The program's window, parent of its dialogs.
     */
    public JFrame mainFrame;

    /**
     * The last line of the message log.
     */
    public LogEvent lastLogEvent;

    private Session activeSession;

    /**
     * Each line goes to the window's message log and becomes lastLogEvent.
     */
    private final Log messageLog = new SimpleLog("unnamed.MessageLog") //NOI18N
    {
        // SimpleLog calls this only for its enabled levels; overriding it keeps the lines out of
        // standard error and sends them to the window.
        @Override
        protected void log(int type, Object message, Throwable t)
        {
            // A null message shows as "null"; with an exception, "Saved" becomes "Saved: "
            // followed by the exception's text.
            String line = String.valueOf(message) + (t == null ? "" : ": " + t); //NOI18N
            lastLogEvent = new LogEvent(line);
            windowManager.append(line);
        }
    };

    private final IconProvider iconProvider = new IconProvider();

    private MainController()
    {
    }

    /**
     * Synchronized so that threads asking at once all get the same instance.
     */
    public static synchronized MainController getInstance()
    {
        if (instance == null)
            instance = new MainController();

        return instance;
    }

    /**
     * The log of messages shown to the user.
     */
    public Log getMessageLog(LogEvent event)
    {
        return messageLog;
    }

    public void setActiveSession(Session session)
    {
        activeSession = session;
    }

    public Session getActiveSession()
    {
        return activeSession;
    }

    /**
     * The selected remote tab of the window, or null when no window is open.
     */
    public static SiteQueue getActiveSiteQueue()
    {
        WindowManager windows = getInstance().windowManager;
        // Null also when no tab is selected; a selected tab of any other type fails the cast.
        return windows.tabs == null ? null : (SiteQueue) windows.tabs.getSelectedComponent();
    }

    /**
     * Tells the user that what was just picked is a PRO feature.
     */
    public void reconnect()
    {
        // Shown on every call; nothing is reconnected.
        JOptionPane.showMessageDialog(mainFrame, StringUtil.tran("This feature is available in the PRO edition."), //NOI18N
            "PRO", JOptionPane.INFORMATION_MESSAGE); //NOI18N
    }

    public IconProvider getIconProvider()
    {
        return iconProvider;
    }

    public static void main(String[] args)
    {
        // Settings and bookmarks load on the main thread before any window exists.
        FormatSettings.getInstance().getTemplatesDir();
        BookmarkStore.getInstance();
        // The window is built on the event dispatch thread, as Swing requires.
        SwingUtilities.invokeLater(() -> getInstance().windowManager.openWindow(true, null, null, null, false));
    }
}
