package unnamed;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.URI;

/**
 * Hands files, folders and web addresses to the desktop: the command of the openCommand setting
 * when there is one, else java.awt.Desktop where it is supported, else the system's opener.
 */
public final class Platform
{
    /**
     * Lower-cased so that "Mac OS X" and "Windows 10" match the prefixes below.
     */
    private static final String OS = System.getProperty("os.name").toLowerCase(); //NOI18N

    public static String fileManagerName = OS.startsWith("mac") ? "Finder" //NOI18N
        : OS.startsWith("windows") ? "Explorer" : "File Manager"; //NOI18N

    private Platform()
    {
    }

    /**
     * Opens a file in its default program, or a folder in the file manager.
     */
    public static void open(File file) throws IOException
    {
        if (!useCommand(Desktop.Action.OPEN))
            Desktop.getDesktop().open(file);
        else
            start(file.getPath());
    }

    /**
     * Opens a web address in the browser.
     */
    public static void browse(String url) throws IOException
    {
        if (!useCommand(Desktop.Action.BROWSE))
            Desktop.getDesktop().browse(URI.create(url));
        else
            start(url);
    }

    private static boolean useCommand(Desktop.Action action)
    {
        // A set openCommand always wins; getDesktop is reached only where Desktop is supported,
        // since it throws otherwise.
        return FormatSettings.getInstance().openCommand.length() > 0 || !Desktop.isDesktopSupported()
            || !Desktop.getDesktop().isSupported(action);
    }

    private static void start(String target) throws IOException
    {
        String command = FormatSettings.getInstance().openCommand;

        // Reached when Desktop cannot do the action and no command is set.
        if (command.length() == 0)
            command = OS.startsWith("mac") ? "open" : OS.startsWith("windows") ? "explorer" : "xdg-open"; //NOI18N

        // The command is one program name, not split at spaces; the process is started and not
        // waited for.
        new ProcessBuilder(command, target).start();
    }
}
