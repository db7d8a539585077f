package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Answers the modal dialogs a test's action opens: finds the showing dialog, types the answer into
 * its first text field (null: leaves it) and presses the button with the given label.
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
        Thread thread = new Thread(() -> {
            for (String text : texts)
                press(text, "OK");
        });
        thread.start();
        return thread;
    }

    /**
     * Waits for a showing dialog, fills its text field, presses the button and waits until it closes.
     */
    static void press(String text, String button)
    {
        JDialog dialog = waitForDialog();

        run(() -> {
            if (text != null)
                ((JTextComponent) find(dialog, JTextComponent.class, null)).setText(text);
            ((AbstractButton) find(dialog, AbstractButton.class, button)).doClick();
        });

        while (dialog.isShowing())
            sleep();
    }

    static JDialog waitForDialog()
    {
        for (int i = 0; i < 200; i++)
        {
            JDialog dialog = showingDialog();
            if (dialog != null)
                return dialog;
            sleep();
        }
        throw new AssertionError("no dialog showed");
    }

    /**
     * The dialog that shows now, or null.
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
        String[] message = {null};
        Thread thread = new Thread(() -> {
            message[0] = String.valueOf(((JOptionPane) find(waitForDialog(), JOptionPane.class, null)).getMessage());
            press(null, button);
        });
        thread.start();
        run(action);
        thread.join();
        return message[0];
    }

    static Component find(Container container, Class type, String label)
    {
        return findAll(container, type).stream()
            .filter(child -> label == null || label.equals(((AbstractButton) child).getText())).findFirst().orElse(null);
    }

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

    static void run(Runnable task)
    {
        try
        {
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
            Thread.currentThread().interrupt();
        }
    }
}
