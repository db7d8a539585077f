package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Vector;

import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpATTRS;
import com.jcraft.jsch.SftpException;

/**
 * An SFTP site, through JSch: the site's private key file and its passphrase when it names one,
 * else its password. Host keys are kept in known_hosts in the settings folder; a new host is added
 * on first use.
 */
public class SftpConnection implements Connection
{
    /**
     * Owned here: opened by the constructor, disconnected by close(), and shared by the SFTP
     * channel and every exec channel.
     */
    private final Session session;

    private final ChannelSftp sftp;

    /**
     * A call to JSch, whose exceptions become IOExceptions with their message.
     */
    private interface Call
    {
        Object run() throws SftpException, JSchException;
    }

    /**
     * Either both the session and the SFTP channel are connected, or the constructor throws and
     * leaves no session open.
     */
    public SftpConnection(Site site) throws IOException
    {
        JSch jsch = new JSch();
        File knownHosts = new File(FormatSettings.getInstance().settingsDir, "known_hosts"); //NOI18N
        // JSch writes a new host only into a file that exists.
        knownHosts.getParentFile().mkdirs();
        knownHosts.createNewFile();

        // The private key file when the site names one, else the password.
        boolean byKey = site.privateKeyFile != null && !site.privateKeyFile.isEmpty();
        String passphrase = site.getPassphrase();
        session = (Session) call(() -> {
            jsch.setKnownHosts(knownHosts.getPath());
            // An empty passphrase is handed to JSch as null, the same as none.
            if (byKey)
                jsch.addIdentity(site.privateKeyFile, passphrase == null || passphrase.isEmpty() ? null : passphrase.getBytes());
            // A port of zero or below falls back to 22, the SSH port.
            return jsch.getSession(site.getLoginName(), site.getHost(), site.getPort() > 0 ? site.getPort() : 22);
        });

        // A failed connect disconnects the session, then rethrows the same IOException.
        try
        {
            sftp = (ChannelSftp) call(() -> {
                if (!byKey)
                    session.setPassword(site.getPassword());
                // JSch's setting that takes a host it does not know yet and adds it to known_hosts.
                session.setConfig("StrictHostKeyChecking", "no"); //NOI18N
                session.connect();
                ChannelSftp channel = (ChannelSftp) session.openChannel("sftp"); //NOI18N
                channel.connect();
                return channel;
            });
        }
        catch (IOException e)
        {
            session.disconnect();
            throw e;
        }
    }

    /**
     * Keeps the JSch message and attaches the original exception as the cause.
     */
    private Object call(Call call) throws IOException
    {
        try
        {
            return call.run();
        }
        catch (SftpException | JSchException e)
        {
            throw new IOException(e.getMessage(), e);
        }
    }

    @Override
    public List list(TreeNode folder) throws IOException
    {
        BucketInfo parent = (BucketInfo) folder;
        Vector entries = (Vector) call(() -> sftp.ls(parent.getPath()));
        Vector children = new Vector();

        for (int i = 0; i < entries.size(); i++)
        {
            ChannelSftp.LsEntry entry = (ChannelSftp.LsEntry) entries.get(i);
            SftpATTRS attributes = entry.getAttrs();

            // The server's listing includes the "." and ".." entries, which are not children.
            if (entry.getFilename().equals(".") || entry.getFilename().equals("..")) //NOI18N
                continue;

            TreeNode node = BucketInfo.withPath(parent, parent.childPath(entry.getFilename()));
            node.directory = attributes.isDir();
            node.size = attributes.getSize();
            // SFTP times are in seconds; the long multiply gives milliseconds without int
            // overflow, e.g. 1700000000 becomes 1700000000000.
            node.modified = attributes.getMTime() * 1000L;
            // "drwxr-xr-x" less the type
            node.permissions = attributes.getPermissionsString().substring(1);
            children.add(node);
        }

        // Sorted here, since the server lists in its own order.
        children.sort(TreeNode.LISTING_ORDER);
        return children;
    }

    @Override
    public InputStream read(TreeNode file) throws IOException
    {
        return (InputStream) call(() -> sftp.get(file.getPath()));
    }

    @Override
    public OutputStream write(TreeNode folder, String name) throws IOException
    {
        // OVERWRITE replaces a file of the same name in the folder.
        return (OutputStream) call(() -> sftp.put(((BucketInfo) folder).childPath(name), ChannelSftp.OVERWRITE));
    }

    @Override
    public OutputStream append(TreeNode file) throws IOException
    {
        return (OutputStream) call(() -> sftp.put(file.getPath(), ChannelSftp.APPEND));
    }

    @Override
    public TreeNode mkdir(TreeNode folder, String name) throws IOException
    {
        TreeNode node = BucketInfo.withPath((BucketInfo) folder, ((BucketInfo) folder).childPath(name));
        node.directory = true;

        // A failed mkdir counts as success when the path is already a folder; if it is a file, the
        // mkdir error is thrown, and if stat fails, its error is.
        try
        {
            sftp.mkdir(node.getPath());
        }
        catch (SftpException e)
        {
            // It may exist already.
            if (!((SftpATTRS) call(() -> sftp.stat(node.getPath()))).isDir())
                throw new IOException(e.getMessage(), e);
        }
        return node;
    }

    @Override
    public void delete(TreeNode node) throws IOException
    {
        call(() -> {
            // The node's own flag chooses rmdir or rm; the server is not asked.
            if (node.isDirectory())
                sftp.rmdir(node.getPath());
            else
                sftp.rm(node.getPath());
            return null;
        });
    }

    @Override
    public void rename(TreeNode node, String name) throws IOException
    {
        call(() -> {
            // Rename keeps the parent folder and changes the name; move below keeps the name and
            // changes the folder.
            sftp.rename(node.getPath(), ((BucketInfo) node.getParentNode()).childPath(name));
            return null;
        });
    }

    @Override
    public void move(TreeNode node, TreeNode folder) throws IOException
    {
        call(() -> {
            sftp.rename(node.getPath(), ((BucketInfo) folder).childPath(node.getName()));
            return null;
        });
    }

    @Override
    public void chmod(TreeNode node, String permissions) throws IOException
    {
        call(() -> {
            sftp.chmod(Connection.mode(permissions), node.getPath());
            return null;
        });
    }

    /**
     * Runs the command through the server's shell (an exec channel) in the folder; its output and
     * its errors are the answer.
     */
    @Override
    public String execute(TreeNode folder, String command) throws IOException
    {
        ChannelExec exec = (ChannelExec) call(() -> session.openChannel("exec")); //NOI18N
        // Each quote in the path becomes '\'' so the path stays one shell word, e.g. a'b becomes
        // 'a'\''b'; with &&, the command runs only if cd succeeds.
        exec.setCommand(folder == null ? command : "cd '" + folder.getPath().replace("'", "'\\''") + "' && " + command); //NOI18N
        // Nothing to read: the command sees its input end at once.
        exec.setInputStream(InputStream.nullInputStream());
        ByteArrayOutputStream errors = new ByteArrayOutputStream();
        exec.setErrStream(errors);
        // Taken before connecting, so the stream holds all the command's output.
        InputStream in = exec.getInputStream();

        try
        {
            call(() -> {
                exec.connect();
                return null;
            });
            // Blocks until the command closes its output; the error text follows the output and is
            // decoded in the platform charset.
            return new String(in.readAllBytes()) + errors;
        }
        finally
        {
            // Only the exec channel is closed; the session stays open.
            exec.disconnect();
        }
    }

    @Override
    public boolean isOpen()
    {
        // Open only while both the session and the SFTP channel are.
        return session.isConnected() && !sftp.isClosed();
    }

    @Override
    public void close()
    {
        // The channel goes before the session it runs on.
        sftp.disconnect();
        session.disconnect();
    }
}
