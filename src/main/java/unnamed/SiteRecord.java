/*
 * Holds one saved site as plain String fields, each with a getter and setter that store and return
 * the value with no check or conversion. Site.fromRecord builds a Site from a record, and
 * Site.saveTo writes a Site's values back into one. BookmarkStore keeps the records in its records
 * list and writes them all with BookmarkStore.save. SiteManagerDialog.recordOf finds the record
 * behind a bound Site. The bound Site and its record are separate objects, so SiteQueue.savePath
 * sets a path on both before saving.
 */
package unnamed;

/**
 * Stored form of a site: every value is text. Booleans are kept as "T" or "F" and numbers as
 * decimal strings; Site.saveTo() and Site.loadFrom() convert them.
 */
public class SiteRecord
{
    /**
     * No field has an initializer, so a record made with new returns null from every getter until
     * the matching setter runs.
     */
    private String anonymous;
    private String asciiMode;
    private String color;
    private String comments;
    private String compressed;
    private String connectTimeout;
    private String connectionMode;
    private String credential;
    private String dataPort;
    private String enabled;
    /**
     * SiteQueue.connect rereads this value, through a Site built with fromRecord, just before each
     * connect when CharsetRegistry contains the site's host. An encoding edited here therefore
     * reaches a pane that is already bound, without binding it again.
     */
    private String encoding;
    private String encryptedPassword;
    /**
     * SiteQueue.resolve reuses this record for a typed URL only when the Site built from the
     * record gives the same getUrl(true) text as the URL. The host and the other fields that text
     * is made from decide the match, and the first matching record in the store wins.
     */
    private String host;
    private String id;
    private String keepAlive;
    /**
     * SiteQueue.savePath(false) stores the active pane's selected folder here. It sets the folder
     * on a Site built from this record, writes that Site back with saveTo, then saves the whole
     * store.
     */
    private String localDir;
    private String logonType;
    private String maxConnections;
    private String name;
    private String passiveMode;
    private String permissions;
    private String port;
    private String protocol;
    private String proxyEnabled;
    private String proxyName;
    private String readTimeout;
    private String receiveBufferSize;
    private String remark;
    /**
     * SiteQueue.savePath(true) stores the remote pane's own selected folder here, by the same
     * route as localDir.
     */
    private String remotePath;
    private String retryCount;
    private String sendBufferSize;
    private String serverType;
    private String sortIndex;
    private String speedLimit;
    private String sslEnabled;
    private String startupScript;
    private String transferType;
    private String useDefaults;
    private String useEncryption;
    private String useGlobalPermissions;
    private String useSocks;
    private String userName;
    private String verifyCertificate;
    private String visible;
    private String website;

    /**
     * Each getter returns the field exactly as stored. Each setter replaces it without checking
     * its form, so a field documented as T or F still accepts any text or null.
     */
    public String getAnonymous()
    {
        return anonymous;
    }

    /**
     * Setters only change this object and notify no one. A change reaches disk only when
     * BookmarkStore.save runs, as savePath does after saveTo.
     */
    public void setAnonymous(String anonymous)
    {
        this.anonymous = anonymous;
    }

    public String getAsciiMode()
    {
        return asciiMode;
    }

    public void setAsciiMode(String asciiMode)
    {
        this.asciiMode = asciiMode;
    }

    public String getColor()
    {
        return color;
    }

    public void setColor(String color)
    {
        this.color = color;
    }

    public String getComments()
    {
        return comments;
    }

    public void setComments(String comments)
    {
        this.comments = comments;
    }

    public String getCompressed()
    {
        return compressed;
    }

    public void setCompressed(String compressed)
    {
        this.compressed = compressed;
    }

    public String getConnectTimeout()
    {
        return connectTimeout;
    }

    public void setConnectTimeout(String connectTimeout)
    {
        this.connectTimeout = connectTimeout;
    }

    public String getConnectionMode()
    {
        return connectionMode;
    }

    public void setConnectionMode(String connectionMode)
    {
        this.connectionMode = connectionMode;
    }

    public String getCredential()
    {
        return credential;
    }

    public void setCredential(String credential)
    {
        this.credential = credential;
    }

    public String getDataPort()
    {
        return dataPort;
    }

    public void setDataPort(String dataPort)
    {
        this.dataPort = dataPort;
    }

    public String getEnabled()
    {
        return enabled;
    }

    public void setEnabled(String enabled)
    {
        this.enabled = enabled;
    }

    public String getEncoding()
    {
        return encoding;
    }

    public void setEncoding(String encoding)
    {
        this.encoding = encoding;
    }

    public String getEncryptedPassword()
    {
        return encryptedPassword;
    }

    public void setEncryptedPassword(String encryptedPassword)
    {
        this.encryptedPassword = encryptedPassword;
    }

    public String getHost()
    {
        return host;
    }

    public void setHost(String host)
    {
        this.host = host;
    }

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getKeepAlive()
    {
        return keepAlive;
    }

    public void setKeepAlive(String keepAlive)
    {
        this.keepAlive = keepAlive;
    }

    public String getLocalDir()
    {
        return localDir;
    }

    public void setLocalDir(String localDir)
    {
        this.localDir = localDir;
    }

    public String getLogonType()
    {
        return logonType;
    }

    public void setLogonType(String logonType)
    {
        this.logonType = logonType;
    }

    public String getMaxConnections()
    {
        return maxConnections;
    }

    public void setMaxConnections(String maxConnections)
    {
        this.maxConnections = maxConnections;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getPassiveMode()
    {
        return passiveMode;
    }

    public void setPassiveMode(String passiveMode)
    {
        this.passiveMode = passiveMode;
    }

    public String getPermissions()
    {
        return permissions;
    }

    public void setPermissions(String permissions)
    {
        this.permissions = permissions;
    }

    public String getPort()
    {
        return port;
    }

    public void setPort(String port)
    {
        this.port = port;
    }

    public String getProtocol()
    {
        return protocol;
    }

    public void setProtocol(String protocol)
    {
        this.protocol = protocol;
    }

    public String getProxyEnabled()
    {
        return proxyEnabled;
    }

    public void setProxyEnabled(String proxyEnabled)
    {
        this.proxyEnabled = proxyEnabled;
    }

    public String getProxyName()
    {
        return proxyName;
    }

    public void setProxyName(String proxyName)
    {
        this.proxyName = proxyName;
    }

    public String getReadTimeout()
    {
        return readTimeout;
    }

    public void setReadTimeout(String readTimeout)
    {
        this.readTimeout = readTimeout;
    }

    public String getReceiveBufferSize()
    {
        return receiveBufferSize;
    }

    public void setReceiveBufferSize(String receiveBufferSize)
    {
        this.receiveBufferSize = receiveBufferSize;
    }

    public String getRemark()
    {
        return remark;
    }

    public void setRemark(String remark)
    {
        this.remark = remark;
    }

    public String getRemotePath()
    {
        return remotePath;
    }

    public void setRemotePath(String remotePath)
    {
        this.remotePath = remotePath;
    }

    public String getRetryCount()
    {
        return retryCount;
    }

    public void setRetryCount(String retryCount)
    {
        this.retryCount = retryCount;
    }

    public String getSendBufferSize()
    {
        return sendBufferSize;
    }

    public void setSendBufferSize(String sendBufferSize)
    {
        this.sendBufferSize = sendBufferSize;
    }

    public String getServerType()
    {
        return serverType;
    }

    public void setServerType(String serverType)
    {
        this.serverType = serverType;
    }

    public String getSortIndex()
    {
        return sortIndex;
    }

    public void setSortIndex(String sortIndex)
    {
        this.sortIndex = sortIndex;
    }

    public String getSpeedLimit()
    {
        return speedLimit;
    }

    public void setSpeedLimit(String speedLimit)
    {
        this.speedLimit = speedLimit;
    }

    public String getSslEnabled()
    {
        return sslEnabled;
    }

    public void setSslEnabled(String sslEnabled)
    {
        this.sslEnabled = sslEnabled;
    }

    public String getStartupScript()
    {
        return startupScript;
    }

    public void setStartupScript(String startupScript)
    {
        this.startupScript = startupScript;
    }

    public String getTransferType()
    {
        return transferType;
    }

    public void setTransferType(String transferType)
    {
        this.transferType = transferType;
    }

    public String getUseDefaults()
    {
        return useDefaults;
    }

    public void setUseDefaults(String useDefaults)
    {
        this.useDefaults = useDefaults;
    }

    public String getUseEncryption()
    {
        return useEncryption;
    }

    public void setUseEncryption(String useEncryption)
    {
        this.useEncryption = useEncryption;
    }

    public String getUseGlobalPermissions()
    {
        return useGlobalPermissions;
    }

    public void setUseGlobalPermissions(String useGlobalPermissions)
    {
        this.useGlobalPermissions = useGlobalPermissions;
    }

    public String getUseSocks()
    {
        return useSocks;
    }

    public void setUseSocks(String useSocks)
    {
        this.useSocks = useSocks;
    }

    public String getUserName()
    {
        return userName;
    }

    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    public String getVerifyCertificate()
    {
        return verifyCertificate;
    }

    public void setVerifyCertificate(String verifyCertificate)
    {
        this.verifyCertificate = verifyCertificate;
    }

    public String getVisible()
    {
        return visible;
    }

    public void setVisible(String visible)
    {
        this.visible = visible;
    }

    public String getWebsite()
    {
        return website;
    }

    public void setWebsite(String website)
    {
        this.website = website;
    }
}
