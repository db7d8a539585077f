package unnamed;

import java.util.List;

import javax.swing.Icon;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * What every site has: id, name, address, login and the buckets it shows.
 */
public abstract class SiteBase implements SiteEntry
{
    /**
     * One static logger, named after Site, shared by every subclass.
     */
    protected static Log log = LogFactory.getLog(Site.class);

    public String id;

    public String name;

    /**
     * Host and user name start empty, not null.
     */
    private String host = ""; //NOI18N

    /**
     * Zero until set; SftpConnection then uses port 22.
     */
    private int port;

    private String userName = ""; //NOI18N

    /**
     * The login password.
     */
    protected String credential = ""; //NOI18N

    /**
     * Paths are split by "/" unless a site sets another separator.
     */
    private String separator = "/"; //NOI18N

    /**
     * Buckets shown in the root of the site; null until getBuckets() builds it.
     */
    protected List buckets;

    protected int basePermissionLevel;

    /**
     * Permissions used where neither the site nor the global settings give one.
     */
    protected int[][] basePermissionTable = new int[3][4];

    public abstract List getBuckets();

    public abstract String getLoginName();

    public abstract int getPermissionLevel();

    public abstract int getPermission(int row, int col);

    public abstract Icon getIcon();

    public String getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    public String getHost()
    {
        return host;
    }

    /**
     * getHostName and getHost give the same value, as getUsername and getUserName do.
     */
    public String getHostName()
    {
        return host;
    }

    public void setHost(String host)
    {
        this.host = host;
    }

    public int getPort()
    {
        return port;
    }

    public void setPort(int port)
    {
        this.port = port;
    }

    public String getUserName()
    {
        return userName;
    }

    public String getUsername()
    {
        return userName;
    }

    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    public String getPassword()
    {
        return credential;
    }

    public void setPassword(String password)
    {
        this.credential = password;
    }

    public String getSeparator()
    {
        return separator;
    }

    public void setSeparator(String separator)
    {
        this.separator = separator;
    }

    public int getBasePermission(int row, int col)
    {
        return basePermissionTable[row][col];
    }

    public List getBookmarks()
    {
        return BookmarkStore.getInstance().getBookmarks(getBookmarkKey());
    }

    /**
     * Bookmarks are kept under the site id.
     */
    public String getBookmarkKey()
    {
        return id;
    }

    /**
     * A secret could not be encrypted or decrypted.
     */
    public static class EncryptionException extends Exception
    {
        public EncryptionException(Throwable cause)
        {
            // The message is the cause's toString, so it includes the cause's class name.
            super(cause.toString(), cause);
        }
    }
}
