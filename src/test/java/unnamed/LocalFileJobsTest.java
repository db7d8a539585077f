/*
 * Exercises the local pane's file jobs end to end on a small tree that is rebuilt in a temporary
 * folder before each test: docs/readme.txt, an empty docs/empty folder, alpha.txt, and an
 * executable run.sh. Each test selects entries in a Session pane that has been made the active
 * session. It then calls an action directly and checks the disk, the transfer queue, the message
 * log, the clipboard or a Swing window. Answers to the dialogs an action opens come from helper
 * threads or Dialogs calls that run alongside it. Because some tests change shared singletons,
 * restore resets the open command, the edit size limit and the transfer queue, and disposes every
 * frame.
 */
package unnamed;

import static org.junit.Assert.*;

import java.awt.Frame;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JTextArea;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The file jobs of the local pane, each through its action on a temp folder.
 */
public class LocalFileJobsTest
{
    /**
     * JUnit makes a new temporary folder for each test and deletes it afterwards, so files from
     * one test never reach the next.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The folder the pane browses. It is a child of the temporary folder, not the folder itself.
     */
    private File root;

    private Session pane;

    @Before
    public void showFolder() throws Exception
    {
        // The fixture tree. docs/empty must be a real subfolder so that the delete and archive
        // tests can check that empty folders are removed or kept.
        root = folder.newFolder("root");
        new File(root, "docs/empty").mkdirs();
        write("docs/readme.txt", "read me");
        write("alpha.txt", "alpha");
        // run.sh prints its working directory, and executeRunsTheFileInItsFolder compares that
        // output with root. The write helper returns the File, which is what allows setExecutable
        // to be chained here.
        write("run.sh", "#!/bin/sh\npwd\n").setExecutable(true);

        // Done before the pane exists, so every action whose result is later read through
        // Dialogs.opened() runs after this call.
        Dialogs.recordOpening(folder.getRoot());

        pane = new Session(false);
        // Actions and log calls that go through MainController work on this pane while it is the
        // active session.
        MainController.getInstance().setActiveSession(pane);
        // a line of an earlier test must not pass for this test's output
        MainController.getInstance().lastLogEvent = null;
        // The pane must show root before any test selects names relative to it.
        pane.navigate(root.getPath());
    }

    @After
    public void restore()
    {
        // Tests change these shared settings, so they are put back after each test.
        FormatSettings.getInstance().openCommand = "";
        MainController.editSizeLimit = 1024 * 1024;
        // Queued tasks that a failed test left behind would otherwise be counted by the next
        // queue-size check.
        MainController.getInstance().windowManager.queue.tasks.clear();
        // Frames are disposed on the event thread, so a viewer or editor from one test is not
        // found by title in the next.
        Dialogs.run(() -> {
            for (Frame frame : Frame.getFrames())
                frame.dispose();
        });
    }

    /**
     * The name is relative to root and may contain subfolders, which must already exist.
     * Files.writeString creates the file or truncates an existing one.
     */
    private File write(String name, String text) throws Exception
    {
        return Files.writeString(new File(root, name).toPath(), text).toFile();
    }

    /**
     * Reads the whole file as UTF-8 text, which is the default of Files.readString.
     */
    private String read(String name) throws Exception
    {
        return Files.readString(new File(root, name).toPath());
    }

    private void select(String... names)
    {
        Dialogs.select(pane, names);
    }

    /**
     * The file need not exist, as with node("x.zip") in the archive test, where it names an
     * archive that is still to be written.
     */
    private TreeNode node(String name)
    {
        return TreeNode.fromFile(new File(root, name));
    }

    /**
     * Start runs on the event thread. The method then blocks until every queued task is gone, so
     * the caller sees the finished disk state instead of relying on a fixed delay.
     */
    private static void startQueue()
    {
        TransferQueue queue = MainController.getInstance().windowManager.queue;
        Dialogs.run(queue::start);
        Dialogs.waitFor(queue.tasks::isEmpty);
    }

    /**
     * Immediate delete is first declined and then confirmed. The queued form, built with true,
     * only adds one task per selected entry and changes nothing on disk until the queue runs.
     */
    @Test
    public void deleteAsksFirstRemovesAWholeFolderTreeAndTheQueuedFormWaitsForStart() throws Exception
    {
        select("docs");
        // Answering No must leave the whole folder and its file in place.
        Dialogs.click(new DeleteAction(pane, false), "No");
        assertTrue(new File(root, "docs/readme.txt").exists());

        // Yes removes docs even though it holds a file and a subfolder.
        Dialogs.click(new DeleteAction(pane, false), "Yes");
        assertFalse(new File(root, "docs").exists());

        select("alpha.txt", "run.sh");
        Dialogs.click(new DeleteAction(pane, true), "Yes");
        assertTrue(new File(root, "alpha.txt").exists());
        // Two selected entries give two queued tasks. alpha.txt still exists at this point, which
        // shows that nothing has been deleted yet.
        assertEquals(2, MainController.getInstance().windowManager.queue.tasks.size());
        startQueue();
        // docs was already removed, so running the two tasks leaves root with no entries at all.
        assertArrayEquals(new String[0], root.list());
    }

    @Test
    public void renameTakesTheNewNameAndKeepsFilesOnEmptyOrTakenNames() throws Exception
    {
        select("alpha.txt");
        assertTrue(new RenameAction(pane).isEnabled());
        // The helper thread answers the two rename prompts in order: "beta.txt" first, then the
        // blank " ".
        Thread answers = Dialogs.answer("beta.txt", " ");
        new RenameAction(pane).actionPerformed(null);
        select("beta.txt");
        // A blank name must be refused, so beta.txt keeps its name and its content "alpha".
        new RenameAction(pane).actionPerformed(null);
        answers.join();
        assertEquals("alpha", read("beta.txt"));

        // Renaming onto the existing run.sh is refused, so both files keep their contents.
        Dialogs.answer(new RenameAction(pane), "run.sh");
        assertEquals("alpha", read("beta.txt"));
        assertEquals("#!/bin/sh\npwd\n", read("run.sh"));
    }

    @Test
    public void newFileIsACopyOfTheTemplateAndDoesNotReplaceAnExistingOne() throws Exception
    {
        // The template ships in the settings' templates folder. The test depends on it existing
        // and, as the next check shows, on it being empty.
        File template = new File(FormatSettings.getInstance().getTemplatesDir(), "New Text File.txt");
        assertTrue(template.isFile());

        new NewFileAction(pane, "note.txt", template.getPath()).actionPerformed(null);
        assertEquals("", read("note.txt"));

        // An existing note.txt must not be replaced by a second copy of the template. The log
        // message then has to mention the name.
        write("note.txt", "kept");
        new NewFileAction(pane, "note.txt", template.getPath()).actionPerformed(null);
        assertEquals("kept", read("note.txt"));
        Dialogs.logged("note.txt");
    }

    @Test
    public void permissionGridAppliesTheTickedBits() throws Exception
    {
        File alpha = new File(root, "alpha.txt");
        // The permissions start at rw-r--r--. refreshFiles makes the pane read this before the
        // dialog opens.
        Files.setPosixFilePermissions(alpha.toPath(), PosixFilePermissions.fromString("rw-r--r--"));
        pane.refreshFiles();
        select("alpha.txt");
        Thread answers = new Thread(() -> {
            // The check boxes are taken in grid order. Index 4 is group write, after owner read,
            // write and execute at 0 to 2 and group read at 3, and the expected rw-rw-r-- bears
            // this out.
            JCheckBox groupWrite = (JCheckBox) Dialogs.findAll(Dialogs.waitForDialog(), JCheckBox.class).get(4);
            Dialogs.run(() -> groupWrite.setSelected(true));
            Dialogs.press(null, "Apply");
        });
        // The thread is started before the action because the action blocks on its dialog until
        // Apply is pressed.
        answers.start();
        // The action is given tab index 1, labelled "Permissions...", to open the dialog on that
        // tab.
        new PropertiesTabAction(pane, "Permissions...", false, 1).actionPerformed(null);
        answers.join();
        assertEquals("rw-rw-r--", node("alpha.txt").permissions);
    }

    @Test
    public void viewShowsTheTextReadOnly()
    {
        select("alpha.txt");
        // The viewer is opened on the event thread. Its frame is then looked up by the file's
        // name.
        Dialogs.run(() -> new ViewAction(pane).actionPerformed(null));
        JTextArea text = (JTextArea) Dialogs.find(Dialogs.frame("alpha.txt"), JTextArea.class, null);
        assertEquals("alpha", text.getText());
        assertFalse(text.isEditable());
    }

    @Test
    public void editAsksAboveTheSizeLimitAndSavesTheTextBack() throws Exception
    {
        select("alpha.txt");
        // The limit is 3 bytes, which is less than the 5 bytes of "alpha", so both edit attempts
        // ask first. No must open no editor, and Yes opens one.
        MainController.editSizeLimit = 3;
        Thread answers = Dialogs.click("No", "Yes");
        new EditAction(pane).actionPerformed(null);
        assertNull(Dialogs.frame("alpha.txt"));
        new EditAction(pane).actionPerformed(null);
        answers.join();

        JFrame editor = Dialogs.frame("alpha.txt");
        // Setting the text and pressing Save happen in one event-thread task, so the file is
        // written before the read below.
        Dialogs.run(() -> {
            ((JTextArea) Dialogs.find(editor, JTextArea.class, null)).setText("changed");
            Dialogs.doClick(editor, "Save");
        });
        assertEquals("changed", read("alpha.txt"));
    }

    @Test
    public void openEntersAFolderAndHandsAFileToTheDesktop() throws Exception
    {
        // A file goes to the desktop opener unchanged, while a folder is entered by the pane
        // itself.
        new OpenAction(pane, node("alpha.txt")).actionPerformed(null);
        assertEquals(new File(root, "alpha.txt").getPath(), Dialogs.opened());

        new OpenAction(pane, node("docs")).actionPerformed(null);
        assertEquals(new File(root, "docs").getPath(), pane.selectedNode().getPath());
    }

    @Test
    public void chosenProgramIsKeptAndOpensTheFile() throws Exception
    {
        select("alpha.txt");
        // The program chooser is answered with /bin/cat. The log then receives cat's output
        // "alpha", which shows the program ran on the selected file.
        Thread answers = new Thread(() -> Dialogs.press("/bin/cat", "Open"));
        answers.start();
        new ChooseProgramAction(pane).actionPerformed(null);
        answers.join();
        Dialogs.logged("alpha");
        // The chosen program has to be written to settings.properties, not only kept in memory.
        assertTrue(Files.readString(new File(FormatSettings.getInstance().settingsDir, "settings.properties").toPath()).contains("/bin/cat"));

        // The program just chosen is the last entry in the list. Using it on docs/readme.txt must
        // log that file's text.
        ProgramEntry cat = (ProgramEntry) FormatSettings.getInstance().programs.lastElement();
        new OpenWithAction(pane, cat, node("docs/readme.txt")).actionPerformed(null);
        Dialogs.logged("read me");
    }

    @Test
    public void executeRunsTheFileInItsFolder()
    {
        select("run.sh");
        // run.sh prints pwd, so the logged root path shows that the script ran in its own folder.
        new ExecuteAction(pane).actionPerformed(null);
        Dialogs.logged(root.getPath());
    }

    @Test
    public void revealCopyUrlPreviewAndSearchWebReachTheDesktop() throws Exception
    {
        // Revealing a file opens its containing folder, not the file itself.
        new RevealAction(pane, node("docs/readme.txt")).actionPerformed(null);
        assertEquals(new File(root, "docs").getPath(), Dialogs.opened());

        select("alpha.txt");
        new CopyUrlAction(pane).actionPerformed(null);
        // The URL expected on the clipboard and from preview is the file's file: URI.
        String url = new File(root, "alpha.txt").toURI().toString();
        assertEquals(url, Dialogs.clipboard());

        new PreviewAction(pane).actionPerformed(null);
        assertEquals(url, Dialogs.opened());

        // With true the given text is searched as it is. With false a prompt asks for the text,
        // and the space in "two words" becomes "+" under URL form encoding.
        new WebSearchAction(pane, "alpha.txt", true).actionPerformed(null);
        assertEquals("https://duckduckgo.com/?q=alpha.txt", Dialogs.opened());
        Dialogs.answer(new WebSearchAction(pane, "alpha.txt", false), "two words");
        assertEquals("https://duckduckgo.com/?q=two+words", Dialogs.opened());
    }

    @Test
    public void archiveRoundTripKeepsFoldersAndBytesAndAddingKeepsOldEntries() throws Exception
    {
        select("docs");
        // docs is added to x.zip first. The next step chooses x.zip again, so the archive must
        // still hold docs after alpha.txt is added.
        new AddToArchiveAction(pane, node("x.zip")).actionPerformed(null);
        select("alpha.txt");
        File chosen = new File(root, "x.zip");
        // The save dialog is answered with x.zip, replacing the proposed other.zip.
        Thread answers = new Thread(() -> Dialogs.press(chosen.getPath(), "Save"));
        answers.start();
        new NewArchiveAction(pane, node("other.zip")).actionPerformed(null);
        answers.join();

        File out = new File(root, "out");
        out.mkdir();
        // The pane is moved into out so that Extract Here unpacks there. The checks then show that
        // folder structure, contents and the empty docs/empty folder all survived the round trip.
        pane.navigate(out.getPath());
        new ExtractHereAction(pane, TreeNode.fromFile(chosen)).actionPerformed(null);
        assertEquals("read me", read("out/docs/readme.txt"));
        assertEquals("alpha", read("out/alpha.txt"));
        assertTrue(new File(out, "docs/empty").isDirectory());
    }
}
