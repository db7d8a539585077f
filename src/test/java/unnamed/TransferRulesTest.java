/*
 * Tests Transfer between two LocalConnections over a temporary folder: recursive folder copy, name
 * case by direction, the site's rule for a target that already exists, and the TransferQueue's
 * order and error keeping. All tests share one Site, whose properties are cleared after each test
 * so that a rule set in one test does not reach the next.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Vector;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The rules under the transfers: recursive copy, name case, the overwrite rule, and the queue.
 */
public class TransferRulesTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Site site = Site.newSite();

    @After
    public void forget()
    {
        site.getProperties().clear();
    }

    /**
     * The direction picks which case setting of the site applies: uploadCase for true,
     * downloadCase for false.
     */
    private Transfer transfer(boolean upload)
    {
        return new Transfer(new LocalConnection(), new LocalConnection(), site, upload);
    }

    private TreeNode write(String path, String text) throws Exception
    {
        File file = new File(folder.getRoot(), path);
        // Creating the parent folders lets one call write a nested path such as from/Docs/Sub.
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), text);
        return TreeNode.fromFile(file);
    }

    private String read(String path) throws Exception
    {
        return Files.readString(new File(folder.getRoot(), path).toPath());
    }

    @Test
    public void aFolderIsCopiedWithAllItHoldsInTheNameCaseOfItsDirection() throws Exception
    {
        // Only the file is written; Docs and Sub come from mkdirs, so the copy of Docs must
        // recurse through Sub.
        write("from/Docs/Sub/Read Me.TXT", "read me");
        // Case 2 lowercases on upload, so Docs/Sub/Read Me.TXT lands as docs/sub/read me.txt; case
        // 3 uppercases on download.
        site.uploadCase = 2;
        site.downloadCase = 3;
        TreeNode to = TreeNode.fromFile(folder.newFolder("to"));
        assertTrue(transfer(true).copy(List.of(TreeNode.fromFile(new File(folder.getRoot(), "from/Docs"))), to));
        assertEquals("read me", read("to/docs/sub/read me.txt"));

        assertEquals("READ ME.TXT", transfer(false).convert("Read Me.txt"));
        // Case 4 capitalises only the first letter, extension included: read ME.txt gives Read
        // me.txt.
        site.downloadCase = 4;
        assertEquals("Read me.txt", transfer(false).convert("read ME.txt"));
    }

    @Test
    public void anExistingFileFollowsTheSitesOverwriteRule() throws Exception
    {
        TreeNode source = write("from/a.txt", "abcdef");
        TreeNode to = TreeNode.fromFile(new File(folder.getRoot(), "to"));
        // Each row pairs a rule with the expected target after copying abcdef over ABC; Resume
        // keeps the 3 bytes and appends from offset 3, giving ABCdef. copy returns true only where
        // the target changed.
        String[][] rules = { { "Skip", "ABC" }, { "Overwrite", "abcdef" }, { "Resume", "ABCdef" }, { "Ask", "ABC" } };

        for (String[] rule : rules)
        {
            write("to/a.txt", "ABC");
            site.getProperties().put(OverwriteRulesDialog.RULE_KEY, rule[0]);
            if (rule[0].equals("Ask"))
                Dialogs.click("Skip");
            assertEquals(rule[0], !rule[1].equals("ABC"), transfer(true).copy(List.of(source), to));
            assertEquals(rule[0], rule[1], read("to/a.txt"));
        }

        // After two copies under Rename, the original is untouched and a (2).txt holds the source.
        site.getProperties().put(OverwriteRulesDialog.RULE_KEY, "Rename");
        transfer(true).copy(List.of(source), to);
        transfer(true).copy(List.of(source), to);
        assertEquals("ABC", read("to/a.txt"));
        assertEquals("abcdef", read("to/a (2).txt"));
    }

    @Test
    public void tasksRunInTheirOrderAndAFailedOneStaysWithItsError()
    {
        TransferQueue queue = new TransferQueue();
        // A synchronized list, because the tasks add to it on the queue's run while the test
        // thread reads it.
        List<String> done = new Vector<>();
        queue.add("first", () -> done.add("first"));
        queue.add("broken", () -> { throw new java.io.IOException("no such file"); });
        queue.add("last", () -> done.add("last"));
        queue.start();
        // Finished tasks leave the list and a failed one stays, so one remaining task means the
        // queue is done; its text is name, colon, message.
        Dialogs.waitFor(() -> queue.tasks.size() == 1);
        assertEquals(List.of("first", "last"), done);
        assertEquals("broken: no such file", queue.tasks.get(0).toString());
    }
}
