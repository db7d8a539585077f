package unnamed;

import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPClientConfig;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.ftp.FTPSClient;

/**
 * An FTP or FTPS site, through commons-net, with the site's FTP settings.
 */
public class FtpConnection implements Connection
{
    protected final FTPClient client;

    /**
     * The server's time-zone offset, added to the times it lists.
     */
    private final long timeOffset;

    /**
     * 1 auto (ASCII for the names of TEXT_TYPES), 2 binary, 3 ASCII.
     */
    private final int transferType;

    /**
     * FTPS: whether listings and file transfers go over protected data connections (PROT P).
     */
    private final boolean secureList, secureTransfers;

    /**
     * The PROT level the server was last given; null before the first.
     */
    private String protection;

    private static final Set TEXT_TYPES = Set.of("txt", "htm", "html", "css", "js", "xml", "csv", "sh", "php"); //NOI18N

    public FtpConnection(Site site) throws IOException
    {
        // FTPS: implicit TLS for 2 and 3 (3 asks for the SSL context), explicit AUTH TLS for 4.
        this(site, site.protocol == 1 ? new FTPClient() : new FTPSClient(site.protocol != 4,
            MainController.getInstance().actions.sslContext(site.protocol == 3 ? "SSL" : "TLS"))); //NOI18N
    }

    protected FtpConnection(Site site, FTPClient client) throws IOException
    {
        this.client = client;
        // Milliseconds from hours and minutes: 2 hours and 30 minutes give (120 + 30) * 60000 =
        // 9,000,000, added to every listed time.
        timeOffset = (site.timeZoneHours * 60L + site.timeZoneMinutes) * 60000L;
        transferType = site.getTransferType();
        secureList = site.secureFileList;
        secureTransfers = site.secureFileTransfers;

        client.setControlEncoding(site.getEffectiveEncoding());
        // The server type names of the settings are those of FTPClientConfig; AUTO asks the server (SYST).
        if (!"AUTO".equals(site.serverType)) //NOI18N
            client.configure(new FTPClientConfig(site.serverType));
        // Without "substitute PASV IP" the address of the PASV answer is used as it is.
        if (!site.substitutePasvIp)
            client.setPassiveNatWorkaroundStrategy(null);
        if (site.sendAntiIdle)
            client.setControlKeepAliveTimeout(Duration.ofMinutes(1));
        client.setListHiddenFiles(site.isSendListAl());

        // A port of 0 or less means the client's own default port, which differs between plain FTP
        // and implicit FTPS.
        client.connect(site.getHost(), site.getPort() > 0 ? site.getPort() : client.getDefaultPort());

        // Any failure from here on closes the socket before rethrowing, because a constructor that
        // throws leaves no object for the caller to close.
        try
        {
            // The greeting after connect must be positive; a refusal becomes the exception with
            // the server's text.
            check(FTPReply.isPositiveCompletion(client.getReplyCode()));
            check(site.account.isEmpty() ? client.login(site.getLoginName(), site.getPassword())
                : client.login(site.getLoginName(), site.getPassword(), site.account));

            // PBSZ 0 comes after login and before any PROT, as FTPS requires PBSZ before PROT.
            if (client instanceof FTPSClient)
            {
                ((FTPSClient) client).execPBSZ(0);
                // CCC: commons-net goes on over the plain socket, or throws the server's refusal.
                if (site.clearCommandChannel)
                    ((FTPSClient) client).execCCC();
            }
        }
        catch (IOException e)
        {
            close();
            throw e;
        }

        if (site.getConnectionMode() == 2)
            client.enterLocalActiveMode();
        else
            client.enterLocalPassiveMode();

        // The commands after login, one a line; their answers go to the message log.
        for (String command : site.loginCommands.split("\n")) //NOI18N
        {
            if (!command.trim().isEmpty())
                MainController.getInstance().getMessageLog(null).info(execute(null, command.trim()));
        }
    }

    /**
     * An answer that is not a success becomes the exception, with the server's text.
     */
    protected final void check(boolean success) throws IOException
    {
        // The reply string ends with the line break, which is trimmed away.
        if (!success)
            throw new IOException(client.getReplyString().trim());
    }

    @Override
    public List list(TreeNode folder) throws IOException
    {
        BucketInfo parent = (BucketInfo) folder;
        // A listing opens a data connection, so its PROT level must be set first.
        protect(secureList);
        FTPFile[] entries = client.listFiles(parent.getPath());
        // The list can come back without throwing even when the server refused it, so the reply
        // code decides.
        check(FTPReply.isPositiveCompletion(client.getReplyCode()));

        Vector children = new Vector();

        for (int i = 0; i < entries.length; i++)
        {
            FTPFile entry = entries[i];

            // Lines the parser could not read come back as null entries; these are skipped, as are
            // "." and "..".
            if (entry == null || entry.getName().equals(".") || entry.getName().equals("..")) //NOI18N
                continue;

            TreeNode node = BucketInfo.withPath(parent, parent.childPath(entry.getName()));
            node.directory = entry.isDirectory();
            node.size = entry.getSize();
            // An entry without a timestamp gets 0, not the offset.
            node.modified = entry.getTimestamp() == null ? 0 : entry.getTimestamp().getTimeInMillis() + timeOffset;
            node.permissions = permissions(entry);
            children.add(node);
        }

        children.sort(TreeNode.LISTING_ORDER);
        return children;
    }

    private static String permissions(FTPFile entry)
    {
        StringBuilder text = new StringBuilder();

        // i / 3 picks user, group or world and i % 3 picks read, write or execute, so the nine
        // letters read like "rwxr-x---".
        for (int i = 0; i < 9; i++)
            text.append(entry.hasPermission(i / 3 == 0 ? FTPFile.USER_ACCESS : i / 3 == 1 ? FTPFile.GROUP_ACCESS : FTPFile.WORLD_ACCESS,
                i % 3) ? "rwx".charAt(i % 3) : '-'); //NOI18N

        return text.toString();
    }

    /**
     * The stream ends the transfer when it is closed.
     */
    @Override
    public InputStream read(TreeNode file) throws IOException
    {
        setType(file.getName());
        InputStream in = client.retrieveFileStream(file.getPath());
        // A null stream means the server refused the transfer; the exception then carries its
        // reply.
        check(in != null);

        return new FilterInputStream(in)
        {
            @Override
            public void close() throws IOException
            {
                // The data stream must be closed before completePendingCommand, which waits for
                // the server's final reply of the transfer.
                super.close();
                check(client.completePendingCommand());
            }
        };
    }

    @Override
    public OutputStream write(TreeNode folder, String name) throws IOException
    {
        setType(name);
        return completing(client.storeFileStream(((BucketInfo) folder).childPath(name)));
    }

    @Override
    public OutputStream append(TreeNode file) throws IOException
    {
        setType(file.getName());
        return completing(client.appendFileStream(file.getPath()));
    }

    /**
     * The data stream of a store, which ends the transfer when it is closed.
     */
    private OutputStream completing(OutputStream out) throws IOException
    {
        check(out != null);

        return new FilterOutputStream(out)
        {
            @Override
            public void write(byte[] bytes, int offset, int length) throws IOException
            {
                // Forwards the whole array at once; FilterOutputStream's own version writes one
                // byte at a time.
                out.write(bytes, offset, length);
            }

            @Override
            public void close() throws IOException
            {
                super.close();
                check(client.completePendingCommand());
            }
        };
    }

    @Override
    public TreeNode mkdir(TreeNode folder, String name) throws IOException
    {
        String path = ((BucketInfo) folder).childPath(name);
        // A failed MKD still counts when the path can be entered, so an existing folder is
        // accepted; this changes the working directory.
        check(client.makeDirectory(path) || client.changeWorkingDirectory(path));

        TreeNode node = BucketInfo.withPath((BucketInfo) folder, path);
        node.directory = true;
        return node;
    }

    @Override
    public void delete(TreeNode node) throws IOException
    {
        check(node.isDirectory() ? client.removeDirectory(node.getPath()) : client.deleteFile(node.getPath()));
    }

    @Override
    public void rename(TreeNode node, String name) throws IOException
    {
        check(client.rename(node.getPath(), ((BucketInfo) node.getParentNode()).childPath(name)));
    }

    @Override
    public void move(TreeNode node, TreeNode folder) throws IOException
    {
        check(client.rename(node.getPath(), ((BucketInfo) folder).childPath(node.getName())));
    }

    /**
     * SITE CHMOD with the octal mode.
     */
    @Override
    public void chmod(TreeNode node, String permissions) throws IOException
    {
        // Integer.toOctalString writes the mode as octal digits: 493 is sent as "755".
        check(client.sendSiteCommand("CHMOD " + Integer.toOctalString(Connection.mode(permissions)) + " " + node.getPath())); //NOI18N
    }

    /**
     * The protection of a file transfer; ASCII when the site asks for it, or for a text file when it
     * leaves the type to the name.
     */
    private void setType(String name) throws IOException
    {
        protect(secureTransfers);
        // The greedy pattern keeps what follows the last dot ("a.tar.html" gives "html"); a name
        // without a dot stays whole and is binary unless the type is 3.
        boolean ascii = transferType == 3 || transferType == 1 && TEXT_TYPES.contains(name.replaceFirst(".*\\.", "").toLowerCase()); //NOI18N
        check(client.setFileType(ascii ? FTP.ASCII_FILE_TYPE : FTP.BINARY_FILE_TYPE));
    }

    /**
     * FTPS: PROT P for a protected data connection, else PROT C, when the level changes.
     */
    private void protect(boolean secure) throws IOException
    {
        String level = secure ? "P" : "C"; //NOI18N

        // PROT is sent only on FTPS and only when the level changes; protection starts null, so
        // the first call always sends it.
        if (client instanceof FTPSClient && !level.equals(protection))
        {
            ((FTPSClient) client).execPROT(level);
            protection = level;
        }
    }

    /**
     * The raw command; its answer, whatever it is, is the result.
     */
    @Override
    public String execute(TreeNode folder, String command) throws IOException
    {
        // The reply code is not checked: an error answer is returned like any other.
        client.sendCommand(command);
        return client.getReplyString().trim();
    }

    @Override
    public boolean isOpen()
    {
        try
        {
            // A NOOP that fails or throws means the connection is gone.
            return client.sendNoOp();
        }
        catch (IOException e)
        {
            return false;
        }
    }

    @Override
    public void close()
    {
        try
        {
            // Logout is sent only on a live connection; disconnect below always runs.
            if (client.isConnected())
                client.logout();
        }
        catch (IOException e)
        {
            // The server is gone already: only the socket is left to close.
        }

        try
        {
            client.disconnect();
        }
        catch (IOException e)
        {
            // Closed either way.
        }
    }
}
