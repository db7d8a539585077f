package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import resources.bundle.StringUtil;

/**
 * What a pane does with the files it shows; one class per kind of place (the local disk, a server).
 */
public interface Connection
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
     * The folder of that name in the folder; it is made when it does not exist.
     */
    TreeNode mkdir(TreeNode folder, String name) throws IOException;

    /**
     * Deletes a file or an empty folder.
     */
    void delete(TreeNode node) throws IOException;

    void rename(TreeNode node, String name) throws IOException;

    /**
     * Sets the permissions, given as "rwxr-xr-x".
     */
    void chmod(TreeNode node, String permissions) throws IOException;

    /**
     * False once the other side has closed the connection.
     */
    boolean isOpen();

    void close();

    /**
     * Connects and logs in to the site.
     */
    static Connection open(Site site) throws IOException
    {
        if (site.protocol == 1)
            return new FtpConnection(site);

        throw new IOException(StringUtil.tran("Protocol not supported") + ": " + site.buildUrl(true, true)); //NOI18N
    }
}
