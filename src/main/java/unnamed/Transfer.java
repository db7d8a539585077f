package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import resources.bundle.StringUtil;

/**
 * A copy from one connection to another, by streams, under the rules of the remote side's site: the
 * name case of uploads or of downloads, the overwrite rule for a file that is there already, and the
 * retries of a file whose copy fails. A folder is copied with all it holds.
 */
public class Transfer
{
    private final Connection from;

    private final Connection to;

    private final Site site;

    /**
     * 1 keep, 2 lower, 3 upper, 4 first letter upper.
     */
    private final int nameCase;

    public Transfer(Connection from, Connection to, Site site, boolean upload)
    {
        this.from = from;
        this.to = to;
        this.site = site;
        // The upload or download rule is chosen once, here.
        nameCase = upload ? site.getUploadCase() : site.getDownloadCase();
    }

    /**
     * Copies the nodes into the folder; false when the rule skipped a file.
     */
    public boolean copy(List nodes, TreeNode folder) throws Exception
    {
        // The target folder is listed only once, so files written during this call are not in the
        // listing.
        List there = to.list(folder);
        boolean whole = true;

        for (int i = 0; i < nodes.size(); i++)
        {
            TreeNode node = (TreeNode) nodes.get(i);
            // The converted name is used for creating the item and for matching existing entries.
            String name = convert(node.getName());

            if (node.isDirectory())
                whole &= copy(from.list(node), to.mkdir(folder, name));
            else
                whole &= copyFile(node, folder, name, there);
        }

        return whole;
    }

    final String convert(String name)
    {
        switch (nameCase)
        {
            case 2:
                return name.toLowerCase();
            case 3:
                return name.toUpperCase();
            case 4:
                // The case change uses the default locale. For example, "readme.TXT" becomes
                // "Readme.txt", and an empty name stays empty.
                return name.isEmpty() ? name : name.substring(0, 1).toUpperCase() + name.substring(1).toLowerCase();
            default:
                return name;
        }
    }

    private static TreeNode find(List nodes, String name)
    {
        for (int i = 0; i < nodes.size(); i++)
        {
            // The match is exact and case-sensitive.
            if (((TreeNode) nodes.get(i)).getName().equals(name))
                return (TreeNode) nodes.get(i);
        }

        return null;
    }

    private boolean copyFile(TreeNode node, TreeNode folder, String name, List there) throws Exception
    {
        TreeNode existing = find(there, name);
        // A name not yet in the folder is always written as new.
        String rule = existing == null ? "Overwrite" : rule(existing); //NOI18N

        // Resume goes on from the size of the file there; a file as long as the source is done.
        long offset = rule.equals("Resume") ? existing.getSize() : 0; //NOI18N

        // existing is never null here, because both Skip and a positive offset come only from an
        // existing file. Example: 500 bytes there and 800 in the source appends the last 300. An
        // empty file there is written afresh.
        if (rule.equals("Skip") || offset >= node.getSize() && offset > 0) //NOI18N
        {
            MainController.getInstance().getMessageLog(null).info(StringUtil.tran("Skipped") + ": " + existing); //NOI18N
            return false;
        }

        if (rule.equals("Rename")) //NOI18N
        {
            // "a.txt" becomes "a (1).txt", or the first number not taken.
            int dot = name.lastIndexOf('.');
            String base = dot > 0 ? name.substring(0, dot) : name;
            String extension = name.substring(base.length());

            // If "a.txt" and "a (1).txt" are both taken, the result is "a (2).txt". A name whose
            // only dot is first, such as ".profile", becomes ".profile (1)".
            for (int n = 1; find(there, name) != null; n++)
                name = base + " (" + n + ")" + extension; //NOI18N
        }

        for (int attempt = 0; ; attempt++)
        {
            // Each attempt reopens both streams.
            try (InputStream in = from.read(node); OutputStream out = offset > 0 ? to.append(existing) : to.write(folder, name))
            {
                in.skipNBytes(offset);
                in.transferTo(out);
                return true;
            }
            catch (IOException e)
            {
                // The total number of tries is getRetryCount() + 1; for example, 2 gives 3 tries
                // and 2 waits. Only IOException is retried; any other exception ends the copy at
                // once.
                if (attempt >= site.getRetryCount())
                    throw e;

                MainController.getInstance().getMessageLog(null).warn(node + ": " + e.getMessage() + ", " + StringUtil.tran("retrying")); //NOI18N
                // The retry delay is in seconds.
                Thread.sleep(site.getRetryDelay() * 1000L);
            }
        }
    }

    /**
     * The site's overwrite rule; Ask asks the user, and closing the question skips the file.
     */
    private String rule(TreeNode existing) throws Exception
    {
        // A site without a rule uses RULES[0], the rule that asks.
        String rule = (String) site.getProperties().getOrDefault(OverwriteRulesDialog.RULE_KEY, OverwriteRulesDialog.RULES[0]);

        if (!rule.equals(OverwriteRulesDialog.RULES[0]))
            return rule;

        // The choices leave out RULES[0], so answer i maps to RULES[i + 1].
        String[] choices = new String[OverwriteRulesDialog.RULES.length - 1];

        for (int i = 0; i < choices.length; i++)
            choices[i] = StringUtil.tran(OverwriteRulesDialog.RULES[i + 1]);

        int[] answer = new int[1];
        // invokeAndWait blocks this thread until the user answers. It throws if called on the
        // event thread, so a copy that can ask must run elsewhere.
        SwingUtilities.invokeAndWait(() -> answer[0] = JOptionPane.showOptionDialog(MainController.getInstance().mainFrame,
            StringUtil.tran("The file exists") + ": " + existing, StringUtil.tran("Site_Overwrite_Rules"), //NOI18N
            JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, choices, choices[0]));

        // Closing the dialog returns -1.
        return answer[0] < 0 ? "Skip" : OverwriteRulesDialog.RULES[answer[0] + 1]; //NOI18N
    }
}
