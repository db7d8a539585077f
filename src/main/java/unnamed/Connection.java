package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

import resources.bundle.StringUtil;

/**
 * What a pane does with the files it shows; one class per kind of place (the local disk, a server).
 */
public interface Connection extends AutoCloseable
{
    /**
     * The files and folders in a folder.
     */
    List list(TreeNode folder) throws IOException;

    InputStream read(TreeNode file) throws IOException;

    /**
     * Writes the file of that name in the folder, replacing it when it exists.
     */
    OutputStream write(TreeNode folder, String name) throws IOException;

    /**
     * Writes on at the end of the file.
     */
    OutputStream append(TreeNode file) throws IOException;

    /**
     * The folder of that name in the folder; it is made when it does not exist.
     */
    TreeNode mkdir(TreeNode folder, String name) throws IOException;

    /**
     * Deletes a file or an empty folder.
     */
    void delete(TreeNode node) throws IOException;

    void rename(TreeNode node, String name) throws IOException;

    /**
     * Moves the node into the folder, keeping its name.
     */
    void move(TreeNode node, TreeNode folder) throws IOException;

    /**
     * Sets the permissions, given as "rwxr-xr-x"; a protocol without them says it has none.
     */
    default void chmod(TreeNode node, String permissions) throws IOException
    {
        throw new IOException(StringUtil.tran("Protocol not supported") + ": chmod"); //NOI18N
    }

    /**
     * The mode bits of permissions given as "rwxr-xr-x".
     */
    static int mode(String permissions)
    {
        // Only the first 9 characters are read, and anything but '-' counts as set. A shorter
        // string throws StringIndexOutOfBoundsException. For example, "rwxr-xr-x" is 111101101 in
        // binary, 0755 (493).
        int mode = 0;

        for (int i = 0; i < 9; i++)
            mode = mode * 2 + (permissions.charAt(i) == '-' ? 0 : 1);

        return mode;
    }

    /**
     * The sending of a finished upload.
     */
    interface Upload
    {
        void send(File file) throws IOException;
    }

    /**
     * A stream into a temporary file, which starts with what existing holds when it is not null and
     * is handed to send when the stream is closed, so that a large upload does not sit in memory.
     */
    static OutputStream upload(InputStream existing, Upload send) throws IOException
    {
        // The file is made in the default temporary folder and already exists once this returns.
        File temporary = File.createTempFile("upload", null); //NOI18N

        if (existing != null)
        {
            try (InputStream in = existing)
            {
                // REPLACE_EXISTING is needed because createTempFile has already made the file;
                // otherwise the copy fails. The source stream is closed after copying.
                Files.copy(in, temporary.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }

        // Append mode keeps the copied content, so new bytes follow it.
        return new FileOutputStream(temporary, true)
        {
            @Override
            public void close() throws IOException
            {
                // Closed first, so every byte is on disk before send reads the file.
                super.close();

                try
                {
                    send.send(temporary);
                }
                finally
                {
                    // The file is deleted whether send succeeds or throws; an exception from send
                    // passes on to the caller of close.
                    temporary.delete();
                }
            }
        };
    }

    /**
     * Runs a command in the folder and gives what it answered: a raw command to a server, a shell
     * command on the local disk; a protocol without commands says it has none.
     */
    default String execute(TreeNode folder, String command) throws IOException
    {
        throw new IOException(StringUtil.tran("Protocol not supported") + ": " + command); //NOI18N
    }

    /**
     * False once the other side has closed the connection; where every request is one of its own,
     * always true.
     */
    default boolean isOpen()
    {
        return true;
    }

    @Override
    void close();

    /**
     * Connects and logs in to the site.
     */
    static Connection open(Site site) throws IOException
    {
        // The tests rely on their order, since each <= holds only after the lower numbers are
        // taken. Up to 4, negatives included, is FTP; 5 is SFTP; 6 and 7 are WebDAV; 8 and 9 are
        // S3.
        if (site.protocol <= 4)
            return new FtpConnection(site);
        if (site.protocol == 5)
            return new SftpConnection(site);
        if (site.protocol <= 7)
            return new WebDavConnection(site);
        if (site.protocol <= 9)
            return new S3Connection(site);

        throw new IOException(StringUtil.tran("Protocol not supported") + ": " + site.buildUrl(true, true)); //NOI18N
    }

    /**
     * A connection of its own to the place of the node: a new login to its site, or the local disk.
     */
    static Connection open(TreeNode node) throws IOException
    {
        // A remote node must be a BucketInfo whose site is a Site. Each call logs in anew, and the
        // caller must close the result.
        return node.isLocal() ? new LocalConnection() : open((Site) ((BucketInfo) node).getSite());
    }
}
