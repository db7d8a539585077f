/*
 * Keeps a list model of the nodes that this pane has locked on its WebDAV connection. lock and
 * unlock call the connection once per selected file and keep the list in step. A failure on one
 * file goes to the message log and the loop goes on with the next file. showLocks shows this same
 * model in a dialog and unlocks the entries picked there.
 */
package unnamed;

import java.io.IOException;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

import resources.bundle.StringUtil;

/**
 * The files that a WebDAV pane has locked; WebDavConnection keeps their tokens.
 */
public class LockManager extends DefaultListModel
{
    private final SiteQueue pane;

    public LockManager(SiteQueue pane)
    {
        this.pane = pane;
    }

    /**
     * Locks the selected files.
     */
    public void lock()
    {
        List nodes = pane.selectedFiles();

        for (int i = 0; i < nodes.size(); i++)
        {
            // The pane's connection must be a WebDavConnection here, or the cast throws.
            try
            {
                ((WebDavConnection) pane.connection).lock((TreeNode) nodes.get(i));
                // The check keeps a node that is locked again from being listed a second time.
                if (!contains(nodes.get(i)))
                    addElement(nodes.get(i));
            }
            catch (IOException e)
            {
                Session.messages().error(StringUtil.tran("Lock") + " " + nodes.get(i), e); //NOI18N
            }
        }
    }

    /**
     * Unlocks the selected files.
     */
    public void unlock()
    {
        unlock(pane.selectedFiles());
    }

    private void unlock(List nodes)
    {
        for (int i = 0; i < nodes.size(); i++)
        {
            try
            {
                ((WebDavConnection) pane.connection).unlock((TreeNode) nodes.get(i));
                // Reached only when the connection unlocked the node, so a failed unlock leaves
                // its entry listed.
                removeElement(nodes.get(i));
            }
            catch (IOException e)
            {
                Session.messages().error(StringUtil.tran("Unlock") + " " + nodes.get(i), e); //NOI18N
            }
        }
    }

    /**
     * Lists the locked files; Unlock releases those chosen in the list.
     */
    public void showLocks()
    {
        JList list = new JList(this);
        Object[] options = { StringUtil.tran("Unlock"), StringUtil.tran("Close") };

        // Only index 0, Unlock, releases the picked entries; Close gives 1 and closing the window
        // gives -1, and both change nothing.
        if (JOptionPane.showOptionDialog(pane, new JScrollPane(list), StringUtil.tran("Show Locks"), JOptionPane.DEFAULT_OPTION,
            JOptionPane.PLAIN_MESSAGE, null, options, options[1]) == 0)
            unlock(list.getSelectedValuesList());
    }
}
