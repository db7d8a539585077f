package unnamed;

import javax.swing.Icon;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import resources.images.ImageLoader;

/**
 * The program: its settings, its windows and what they share.
 */
public final class MainController
{
    private static MainController instance = null;

    public static Icon defaultIcon = ImageLoader.blankIcon();

    private final Log messageLog = LogFactory.getLog("unnamed.MessageLog"); //NOI18N

    private final IconProvider iconProvider = new IconProvider();

    private MainController()
    {
    }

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

    public IconProvider getIconProvider()
    {
        return iconProvider;
    }

    public static void main(String[] args)
    {
        FormatSettings.getInstance();
        BookmarkStore.getInstance();
    }
}
