/*
 * Carries out the connection's operations on the local file system with java.nio.file. Each
 * TreeNode is turned into a File and a Path, calls return streams, new nodes or nothing, and
 * IOExceptions pass to the caller. Listing takes the children the node holds itself.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.List;

/**
 * The local disk.
 */
public class LocalConnection implements Connection
{
    @Override
    public List list(TreeNode folder)
    {
        return folder.getChildren();
    }

    @Override
    public InputStream read(TreeNode file) throws IOException
    {
        return Files.newInputStream(file.toFile().toPath());
    }

    @Override
    public OutputStream write(TreeNode folder, String name) throws IOException
    {
        // No open options are given, so a missing file is created and an existing one is
        // truncated.
        return Files.newOutputStream(new File(folder.toFile(), name).toPath());
    }

    @Override
    public OutputStream append(TreeNode file) throws IOException
    {
        // APPEND alone doesn't create the file, so a missing file makes this throw.
        return Files.newOutputStream(file.toFile().toPath(), StandardOpenOption.APPEND);
    }

    @Override
    public TreeNode mkdir(TreeNode folder, String name) throws IOException
    {
        // Missing parent folders are made too, and a directory that already exists is no error.
        return TreeNode.fromFile(Files.createDirectories(new File(folder.toFile(), name).toPath()).toFile());
    }

    @Override
    public void delete(TreeNode node) throws IOException
    {
        // Throws for a missing node or for a folder that still has entries.
        Files.delete(node.toFile().toPath());
    }

    /**
     * Fails when a file of the new name exists.
     */
    @Override
    public void rename(TreeNode node, String name) throws IOException
    {
        Files.move(node.toFile().toPath(), new File(node.toFile().getParentFile(), name).toPath());
    }

    @Override
    public void move(TreeNode node, TreeNode folder) throws IOException
    {
        // The node keeps its name in the new folder; without REPLACE_EXISTING, an existing target
        // makes the move fail.
        Files.move(node.toFile().toPath(), new File(folder.toFile(), node.getName()).toPath());
    }

    @Override
    public void chmod(TreeNode node, String permissions) throws IOException
    {
        // Takes nine-letter text such as rwxr-x---; other text throws IllegalArgumentException.
        Files.setPosixFilePermissions(node.toFile().toPath(), PosixFilePermissions.fromString(permissions));
    }

    /**
     * sh -c in the folder, with nothing to read on its input; the output and the errors are the answer.
     */
    @Override
    public String execute(TreeNode folder, String command) throws IOException
    {
        Process process = new ProcessBuilder("sh", "-c", command).directory(folder.toFile()).redirectErrorStream(true).start(); //NOI18N
        // Closing its input gives the command end of input, so it doesn't wait for any.
        process.getOutputStream().close();

        // Blocks until the command closes its output; the bytes are decoded with the default
        // charset, and the exit code is not looked at.
        return new String(process.getInputStream().readAllBytes());
    }

    @Override
    public void close()
    {
    }
}
