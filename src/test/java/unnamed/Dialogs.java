package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Drives the program's windows for the tests and answers the dialogs that they show.
 */
final class Dialogs
{
    private Dialogs()
    {
    }

    /**
     * Answers the next dialogs in turn, each with its text and then OK, on a helper thread.
     */
    static Thread answer(String... texts)
    {
        // Each press waits for a dialog and then for it to close, so the texts go to successive
        // dialogs in order. The thread is returned unjoined.
        Thread thread = new Thread(() -> {
            for (String text : texts)
                press(text, "OK");
        });
        thread.start();
        return thread;
    }

    /**
     * Does the action while a helper answers its dialogs as answer(texts) does.
     */
    static void answer(ActionListener action, String... texts) throws InterruptedException
    {
        Thread thread = answer(texts);
        // The action runs on the calling thread with a null event. join returns once the helper
        // has answered every text, or has ended on the AssertionError of waitForDialog; that error
        // stays in the helper thread.
        action.actionPerformed(null);
        thread.join();
    }

    /**
     * Does the action while a helper presses the buttons as click(buttons) does.
     */
    static void click(ActionListener action, String... buttons) throws InterruptedException
    {
        Thread thread = click(buttons);
        action.actionPerformed(null);
        thread.join();
    }

    static void doClick(Container container, String label)
    {
        ((AbstractButton) find(container, AbstractButton.class, label)).doClick();
    }

    /**
     * A null text leaves the dialog's text field as it is; otherwise the first text component of
     * the dialog gets the text.
     */
    static void press(String text, String button)
    {
        JDialog dialog = waitForDialog();

        run(() -> {
            if (text != null)
                ((JTextComponent) find(dialog, JTextComponent.class, null)).setText(text);
            doClick(dialog, button);
        });

        // There is no time limit here. Waiting until the dialog hides keeps the next waitForDialog
        // from finding this same dialog again.
        while (dialog.isShowing())
            sleep();
    }

    static JDialog waitForDialog()
    {
        // 200 tries 50 ms apart give about ten seconds before giving up.
        for (int i = 0; i < 200; i++)
        {
            JDialog dialog = showingDialog();
            // A JOptionPane resets its value when its "shown" event arrives: a button pressed
            // before that event is lost, so the events queued by the showing go first. A dialog
            // shown off the event thread posts that event a moment after it shows.
            if (dialog != null)
            {
                sleep();
                run(() -> { });
                return dialog;
            }
            sleep();
        }
        throw new AssertionError("no dialog showed");
    }

    /**
     * The first showing JDialog in the order of Window.getWindows; with several showing, this
     * picks one without regard to which is on top.
     */
    static JDialog showingDialog()
    {
        for (Window window : Window.getWindows())
        {
            if (window instanceof JDialog && window.isShowing())
                return (JDialog) window;
        }
        return null;
    }

    /**
     * Presses the buttons of the next dialogs in turn, on a helper thread.
     */
    static Thread click(String... buttons)
    {
        Thread thread = new Thread(() -> {
            for (String button : buttons)
                press(null, button);
        });
        thread.start();
        return thread;
    }

    /**
     * Runs the action on the event thread while a helper presses the button of the message it
     * shows; returns the message, or null when none showed.
     */
    static String reply(String button, Runnable action) throws InterruptedException
    {
        // The one-element array lets the lambda hand back the message. It stays null when the
        // helper gives up. String.valueOf turns a null message into "null".
        String[] message = {null};
        Thread thread = new Thread(() -> {
            message[0] = String.valueOf(((JOptionPane) find(waitForDialog(), JOptionPane.class, null)).getMessage());
            press(null, button);
        });
        thread.start();
        // A modal dialog shown here runs its own event loop, so the helper's tasks on the event
        // thread still run while this call waits.
        run(action);
        thread.join();
        return message[0];
    }

    /**
     * A non-null label casts every match to AbstractButton, so labels only work with button types.
     * A null label takes the first match in the depth-first order of findAll. Without a match the
     * result is null.
     */
    static Component find(Container container, Class type, String label)
    {
        return findAll(container, type).stream()
            .filter(child -> label == null || label.equals(((AbstractButton) child).getText())).findFirst().orElse(null);
    }

    /**
     * Only fields declared on the owner's own class are found, not inherited ones. The unchecked
     * cast means a wrong type fails at the caller.
     */
    static <T> T field(Object owner, String name)
    {
        try
        {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(owner);
        }
        catch (ReflectiveOperationException e)
        {
            throw new AssertionError(e);
        }
    }

    /**
     * Depth-first, each component before its children. The container itself is never included.
     */
    static List<Component> findAll(Container container, Class type)
    {
        List<Component> found = new ArrayList<>();
        for (Component child : container.getComponents())
        {
            if (type.isInstance(child))
                found.add(child);
            if (child instanceof Container)
                found.addAll(findAll((Container) child, type));
        }
        return found;
    }

    /**
     * Up to 200 checks 50 ms apart. The final check lets a condition that turned true on the last
     * sleep still pass.
     */
    static void waitFor(BooleanSupplier done)
    {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++)
            sleep();
        assertTrue(done.getAsBoolean());
    }

    static void logged(String text)
    {
        // lastLogEvent stays null until something is logged, so the null test has to come first.
        waitFor(() -> MainController.getInstance().lastLogEvent != null
            && MainController.getInstance().lastLogEvent.getValue().contains(text));
    }

    static List<String> names(Session side)
    {
        List<String> names = new ArrayList<>();
        // Row 0 is skipped: selecting it and submitting goes up a folder, so it is not one of the
        // listed names.
        for (int row = 1; row < side.table.getRowCount(); row++)
            names.add(((TreeNode) side.table.getValueAt(row, 0)).getName());
        return names;
    }

    static void select(Session pane, String... names)
    {
        // Names with no matching row select nothing, without an error.
        run(() -> {
            pane.table.clearSelection();
            for (int row = 1; row < pane.table.getRowCount(); row++)
            {
                if (Arrays.asList(names).contains(((TreeNode) pane.table.getValueAt(row, 0)).getName()))
                    pane.table.addRowSelectionInterval(row, row);
            }
        });
    }

    static void transfer(Session side, String name)
    {
        select(side, name);
        MainController.getInstance().setActiveSession(side);
        new TransferAction(side).actionPerformed(null);
    }

    /**
     * Connects the remote pane through the site's Sites menu entry and waits until it has connected
     * or failed; the pane.
     */
    static SiteQueue connect(Site site)
    {
        run(() -> new SiteEntryAction(MainController.getInstance().windowManager.localSession, site).actionPerformed(null));
        SiteQueue pane = MainController.getActiveSiteQueue();
        waitFor(() -> !pane.isConnecting());
        // The empty task waits out events queued before it, so the pane's state is settled on
        // return. The pane is returned whether it connected or failed.
        run(() -> { });
        return pane;
    }

    /**
     * The file jobs of a remote pane that shows the folder docs and the file a.txt ("alpha"): deletes
     * docs, renames a.txt to b.txt, makes note.txt from the template, and edits b.txt from "alpha"
     * to "changed"; the caller checks the server.
     */
    static void fileJobs(Session pane) throws Exception
    {
        select(pane, "docs");
        click(new DeleteAction(pane, false), "Yes");

        select(pane, "a.txt");
        answer(new RenameAction(pane), "b.txt");

        File template = new File(FormatSettings.getInstance().getTemplatesDir(), "New Text File.txt");
        new NewFileAction(pane, "note.txt", template.getPath()).actionPerformed(null);

        assertEquals("alpha", edit(pane, "b.txt", "changed"));
    }

    /**
     * Replaces the text of the pane's file of that name and saves; the text it had.
     */
    static String edit(Session pane, String name, String text)
    {
        select(pane, name);
        new EditAction(pane).actionPerformed(null);
        String[] old = {null};
        run(() -> {
            JTextArea area = (JTextArea) find(frame(name), JTextArea.class, null);
            old[0] = area.getText();
            area.setText(text);
            doClick(frame(name), "Save");
        });
        return old[0];
    }

    /**
     * Puts docs/readme.txt ("read me") and a.txt ("alpha") alone in the server's folder, unless it
     * is null, and up/x.txt ("x") in the local folder, and opens the window there.
     */
    static void openWindow(File home, File local) throws Exception
    {
        if (home != null)
        {
            // Reverse order puts every path before its parent, so each folder is empty when
            // deleted. The home folder itself goes too, and mkdirs recreates it.
            Files.walk(home.toPath()).sorted((a, b) -> b.compareTo(a)).forEach(path -> path.toFile().delete());
            new File(home, "docs").mkdirs();
            Files.writeString(new File(home, "docs/readme.txt").toPath(), "read me");
            Files.writeString(new File(home, "a.txt").toPath(), "alpha");
        }
        // mkdir, not mkdirs: the local folder must already exist.
        new File(local, "up").mkdir();
        Files.writeString(new File(local, "up/x.txt").toPath(), "x");
        run(() -> MainController.getInstance().windowManager.openWindow(false, null, local.getPath(), null, false));
    }

    static void closeWindow()
    {
        run(() -> {
            JTabbedPane tabs = MainController.getInstance().windowManager.tabs;
            // Tabs are disconnected before the frames are disposed.
            for (int i = 0; i < tabs.getTabCount(); i++)
                ((Session) tabs.getComponentAt(i)).disconnect();
            for (Frame frame : Frame.getFrames())
                frame.dispose();
        });
        // Deleting trusted.p12 drops the certificates trusted so far, so the next FTPS connect
        // asks the trust question again.
        new File(FormatSettings.getInstance().settingsDir, "trusted.p12").delete();
    }

    /**
     * Opens the side's shell console, runs the command in it and gives what the console shows.
     */
    static String console(Session side, String command)
    {
        run(() -> new ShellAction(side).actionPerformed(null));
        JFrame console = frame("Shell Console - " + side.selectedNode());
        run(() -> {
            JTextField input = (JTextField) find(console, JTextField.class, null);
            input.setText(command);
            input.postActionEvent();
        });
        return ((JTextArea) find(console, JTextArea.class, null)).getText();
    }

    /**
     * Ticks every box of the Permissions tab of the selected files' Properties and applies.
     */
    static void permitAll(Session pane) throws Exception
    {
        Thread answers = new Thread(() -> {
            // This ticks every check box anywhere in the dialog as it first shows, not only the
            // Permissions tab's.
            for (Object box : findAll(waitForDialog(), JCheckBox.class))
                run(() -> ((JCheckBox) box).setSelected(true));
            press(null, "Apply");
        });
        answers.start();
        new PropertiesTabAction(pane, "Permissions...", false, 1).actionPerformed(null);
        answers.join();
    }

    static String clipboard() throws Exception
    {
        return (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
    }

    /**
     * Set by recordOpening; opened() needs it set first. All callers share this one file.
     */
    private static File opened;

    /**
     * Points the settings' opener at a script in the folder that records what it is asked to open.
     */
    static void recordOpening(File folder) throws Exception
    {
        opened = new File(folder, "opened");
        File opener = new File(folder, "open.sh");
        // The script overwrites the file with all its arguments on one line.
        Files.writeString(opener.toPath(), "#!/bin/sh\necho \"$@\" > " + opened + "\n");
        opener.setExecutable(true);
        FormatSettings.getInstance().openCommand = opener.getPath();
    }

    static String opened() throws Exception
    {
        waitFor(opened::exists);
        // The shell creates the file before echo writes to it, so an empty file is waited on too.
        // trim drops echo's newline. Deleting the file makes the next call wait for a new run.
        waitFor(() -> opened.length() > 0);
        String text = Files.readString(opened.toPath()).trim();
        opened.delete();
        return text;
    }

    static JFrame frame(String title)
    {
        // Only a showing frame with exactly this title counts; null when none.
        return (JFrame) Arrays.stream(Frame.getFrames()).filter(f -> f.isShowing() && title.equals(f.getTitle())).findFirst().orElse(null);
    }

    static void run(Runnable task)
    {
        try
        {
            // invokeAndWait throws an Error when called on the event thread, so run must not be
            // called from there. Its checked exceptions become an AssertionError.
            SwingUtilities.invokeAndWait(task);
        }
        catch (Exception e)
        {
            throw new AssertionError(e);
        }
    }

    static void sleep()
    {
        try
        {
            Thread.sleep(50);
        }
        catch (InterruptedException e)
        {
            // The interrupt flag is restored and the sleep just ends early; the caller's loop goes
            // on.
            Thread.currentThread().interrupt();
        }
    }
}
