package unnamed;

import java.awt.BorderLayout;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;

import resources.bundle.StringUtil;

/**
 * The window's queue: Start runs its tasks in order on a worker thread. A finished task leaves the
 * list; a failed one stays in it with its error. Each result goes to the message log.
 */
public class TransferQueue extends JPanel
{
    /**
     * The work of a task.
     */
    public interface Job
    {
        /**
         * Runs on the queue's worker thread, never on the event thread; any exception marks the
         * task as failed.
         */
        void run() throws Exception;
    }

    public static final class Task
    {
        public final String name;

        private final Job job;

        /**
         * Why the last run failed, or null.
         */
        public String error;

        Task(String name, Job job)
        {
            this.name = name;
            this.job = job;
        }

        /**
         * Shown as the list row, for example "copy a.txt: Connection refused" after a failure, or
         * just "copy a.txt".
         */
        @Override
        public String toString()
        {
            return error == null ? name : name + ": " + error; //NOI18N
        }
    }

    public final DefaultListModel tasks = new DefaultListModel();

    private final JButton startButton = new JButton(StringUtil.tran("Start"));

    public TransferQueue()
    {
        super(new BorderLayout());
        JList list = new JList(tasks);
        // Three rows high; WindowManager sizes the area above the log from this preferred height.
        list.setVisibleRowCount(3);
        // Rows are a line of text tall, also while the list is empty; each is as wide as its text.
        list.setPrototypeCellValue(StringUtil.tran("Start"));
        list.setFixedCellWidth(-1);
        add(new JScrollPane(list), BorderLayout.CENTER);
        add(startButton, BorderLayout.EAST);
        startButton.addActionListener(event -> start());
    }

    public void add(String name, Job job)
    {
        tasks.addElement(new Task(name, job));
    }

    /**
     * Runs the tasks that are in the list now, failed ones again too.
     */
    public void start()
    {
        // A copy taken on the event thread, so tasks added during a run wait for the next Start.
        Object[] pending = tasks.toArray();
        Log log = MainController.getInstance().getMessageLog(null);

        // Disabled until the worker ends, so two runs never go through the same tasks at once.
        startButton.setEnabled(false);
        new Thread(() -> {
            for (int i = 0; i < pending.length; i++)
            {
                Task task = (Task) pending[i];

                try
                {
                    task.job.run();
                    // Cleared before logging, so the success line holds the name only and no
                    // earlier error.
                    task.error = null;
                    log.info(task + ": " + StringUtil.tran("done")); //NOI18N
                    // The model is changed only on the event thread; the worker posts its changes
                    // there.
                    SwingUtilities.invokeLater(() -> tasks.removeElement(task));
                }
                catch (Exception e)
                {
                    // A null message becomes the text "null", so the error is never null after a
                    // failure.
                    task.error = String.valueOf(e.getMessage());
                    log.error(task);
                    // Shows the error in the list.
                    SwingUtilities.invokeLater(() -> tasks.setElementAt(task, tasks.indexOf(task)));
                }
            }
            // Posted after the row updates, so Start comes back only once they are queued.
            SwingUtilities.invokeLater(() -> startButton.setEnabled(true));
        }).start();
    }
}
