package unnamed;

import java.awt.Color;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.Icon;

/**
 * Container object to keep site properties.
 */
public final class Site extends SiteBase
{
    /**
     * Shared instance returned by defaultSite(); it is created lazily on first call and then
     * reused, so changes to it are seen by every caller.
     */
    public static Site defaultSite = null;
    
    /**
     * Current remote folder or directory.
     */
    public String remotePath = "";
    
    /**
     * Site description.
     */
    public String comments = "";
    
    /**
     * Server type (an FTPClientConfig system name); loadFrom() falls back to "AUTO" when the
     * record has no value.
     */
    public String serverType = "AUTO"; //NOI18N
    
    /**
     * Character encoding.
     */
    public String encoding = "";
    
    /**
     * Fallback encoding to use when encoding setting is unset.
     */
    private String fallbackEncoding = "";
    
    /**
     * Stored connection mode; 0 defers to the global setting through getConnectionMode(), and a
     * resolved value of 2 makes loadFrom() clear resumeSupported.
     */
    public int connectionMode;
    
    public boolean sendAntiIdle;
    
    public boolean cacheDirectories;
    
    public boolean useSkiplist;
    
    public boolean useRelativePath;

    /**
     * Current home.
     */
    public String localDir = "";
    
    /**
     * Website related to this server.
     */
    public String website = "";
    
    /**
     * Upload file name case, an index of UPLOAD_CASE_OPTIONS. 0 means use the global setting.
     */
    public int uploadCase;

    /**
     * Download file name case, an index of DOWNLOAD_CASE_OPTIONS. 0 means use the global
     * setting.
     */
    public int downloadCase;
    
    /**
     * Max connections allow to open to server at any time. <p>
     * 0 means use default setting.    <p>
     */
    public int maxConnections = 0;
    
    /**
     * Seconds between transfer retries. -1 means not set. Use global default setting.
     */
    public int retryDelay = -1;
    
    /**
     * How many times a failed transfer is tried. -1 means not set. Use global default setting.
     */
    public int  retryCount = -1;
    
    /**
     * Hours of the server's time zone offset.
     */
    public int timeZoneHours = 0;
    
    /**
     * Minutes of the server's time zone offset.
     */
    public int timeZoneMinutes = 0;
    
    /**
     * Account to log in with; the domain of a WebDAV login.
     */
    public String account = "";
    
    /**
     * Commands sent after login, one a line; newlines are stored as &lt;br&gt;.
     */
    public String loginCommands = "";
    
    /**
     * Default to FTP.
     */
    public int protocol = 1;
    
    /**
     * Stored transfer type; 0 defers to the global setting through getTransferType().
     */
    public int transferType;
    
    /**
     * Permission table, 3 rows by 4 columns.
     */
    public int[][] permissionTable = new int[3][4];
    
    /**
     * Site-level permission level, used only when useGlobalPermissions is false; 0 falls through
     * to the base level in getPermissionLevel().
     */
    public int permissionLevel = 0;

    /**
     * If this server's permission use global setting or not.
     */
    public boolean useGlobalPermissions = true;
    
    /**
     * Whether the address of a PASV answer is replaced by the server's.
     */
    public boolean substitutePasvIp = false;
    
    /**
     * Whether LIST -al is sent, so that hidden files are listed.
     */
    public boolean sendListAl = true;
    
    public boolean legacyFlag = false;

    /**
     * End of line, an index of EOL_OPTIONS, saved and loaded as a decimal string.
     */
    public int eol = 0;
    
    /**
     * Name of the proxy configuration to use; null or empty selects the global default proxy in
     * getProxy().
     */
    public String proxyName = null;

    public boolean secureFileTransfers = true;
    
    public boolean secureFileList = true;
    public boolean sslFxp = false;

    public boolean clearCommandChannel = false;

    public String privateKeyFile = null;

    /**
     * Cached clear-text private key passphrase; null means it has not been decrypted yet, so
     * getPassphrase() decrypts encryptedPassphrase on demand.
     */
    private String passphrase = null;
    
    /**
     * Encrypted passphrase as persisted in the record; kept in step with passphrase by
     * setPassphrase().
     */
    private String encryptedPassphrase = null;
    
    public boolean anonymous = true;
    
    public boolean resolveLinks = true;
    
    public boolean asciiMode = false;
    
    public boolean legacyFlag2 = false;
    
    public int unusedCounter = 0;
    
    /**
     * -1 marks the site as never used.
     */
    public long lastUsedTime = -1L;

    /**
     * -1 marks the site as not assigned to a pool slot.
     */
    public int poolIndex = -1;
    
    /**
     * Permission inheritance, an index of PERMISSION_INHERITANCE_OPTIONS. 0 means use the global
     * setting.
     */
    public short permissionInheritance = 0;
    
    public boolean resumeSupported = true;
    
    public int unusedInt = 0;
    
    public long totalBytes = 0L;
    
    /**
     * Color of this site, or null.
     */
    public Color color = null;

    /**
     * Default constructor
     */
    public Site()
    {
        // New sites start on port 21, which buildUrl() treats as the port to leave out of the URL.
        setPort(21);
        setSeparator("/"); //NOI18N
    }

    @Override
    public final List getBuckets()
    {
    	// The bucket list is built once from the bookmark store and cached; later changes in the
    	// store are not picked up by this site.
    	if (buckets == null)
    	{
    		buckets = new Vector();
    		List<String> list = BookmarkStore.getInstance().getBucketNames(getId());
    		for (String name : list) {
    			BucketInfo bucket = BucketInfo.create(this, name);
    			buckets.add(bucket);
    		}
    	}
    	
    	return buckets;
    }
    
    /**
     * Get the name/value properties of this site.
     * @return Properties as Hashtable.
     */
    public final synchronized Hashtable getProperties()
    {
        return BookmarkStore.getInstance().getProperties(getId());
    }
    
    /**
     * Test if the site is AWS S3 site.
     */
    public final boolean isS3()
    {
    	return (protocol == 8 ||
    			protocol == 9);
    }
    
    /**
     * Whether LIST -al is sent: both the site flag and the global flag must be set.
     */
    public final boolean isSendListAl()
    {
        return (this.sendListAl && FormatSettings.getInstance().useDefaults);
    }
    
    /**
     * Get the global permission inheritance if it's not set.
     * @return What's described above
     */
    public final short getPermissionInheritance()
    {
        // A stored value of 0 means unset and is replaced by the global setting.
        if (permissionInheritance == 0)
            return FormatSettings.getInstance().speedLimit;
        else
            return permissionInheritance;
    }

    /**
     * Store the passphrase and its encrypted form.
     */
    public final void setPassphrase(String passphrase)
    {
        this.passphrase = passphrase;

        // A null or blank passphrase stores an empty encrypted value, so nothing gets encrypted for
        // it.
        if (passphrase != null && !passphrase.trim().equals("")) //NOI18N
        {
            try
            {
                // If encryption fails, encryptedPassphrase keeps its previous value while
                // passphrase already holds the new one.
                encryptedPassphrase = Cipher.forKey(FormatSettings.getInstance().cipherKey).encrypt(passphrase);
            }
            catch (SiteBase.EncryptionException ex)
            {
            	System.out.println(ex.getMessage());
            	log.error(ex);
            }
        }
        else
            encryptedPassphrase = ""; //NOI18N
    }

    /**
     * Get passphrase in plain text.
     * @return Plain passphrase, or null if it could not be decrypted.
     */
    public final String getPassphrase()
    {
    	// The cached clear text takes priority over the encrypted form.
    	if (passphrase != null) {
    		return passphrase;
    	}

    	String encryptedValue;

    	if ((encryptedValue = encryptedPassphrase) != null && !encryptedValue.trim().equals("")) //NOI18N
    	{
    		try
    		{
    			// Decrypting goes through setPassphrase(), which encrypts the result again and
    			// so refreshes encryptedPassphrase too. On a decryption failure passphrase stays
    			// null and null is returned.
    			setPassphrase(Cipher.forKey(FormatSettings.getInstance().cipherKey).decrypt(encryptedValue));
    		}
    		catch (SiteBase.EncryptionException ex)
    		{
    			System.out.println(ex.getMessage());
    			log.error(ex);
    		}
    	}
    	else
    	{
    		// With no encrypted value, the passphrase becomes "" and is cached, so later calls
    		// return "" straight away.
    		setPassphrase("");
    	}

    	return passphrase;
    }
    
    /**
     * Check if SSL FXP is on for the site.
     * @return true if the site is an FTPS site with SSL FXP set.
     */
    public final boolean isSslFxp()
    {
        // Only protocols 2, 3 and 4 are FTPS; every other protocol always returns false.
        if (protocol == 4 ||
            protocol == 2 ||
            protocol == 3)
            return sslFxp;
        
        return false;
    }
    
    /**
     * Return the proxy used by this site.
     * @return A copy of the configured proxy for this site's host and port.
     */
    public final ProxyConfig getProxy()
    {
        ProxyConfig p = null;
         
        if ((proxyName != null) && !proxyName.equals("")) {
            p = FormatSettings.getInstance().getProxy(proxyName);
        } else  { // use default
            p = FormatSettings.getInstance().getProxy(FormatSettings.getInstance().getDefaultProxyName());
        }
        
        // If the named proxy is missing, a warning is logged and the proxy named "None" is used
        // instead.
        if (p == null) {
            MainController.getInstance().getMessageLog(null).warn("Proxy not found for site "
                                                      + getName());
            p = FormatSettings.getInstance().getProxy("None");
        }

        
        // The proxy is cloned before host and port are set, so the shared configuration held by
        // the settings is never changed.
        ProxyConfig ret = (ProxyConfig) p.clone();
        ret.host = getHost();
        ret.port = getPort();

        return ret;
    }
    
    /**
     * Return this URL string to the server. 
     * @param omitPassword If true, omit the password.
     * @return What's described above.
     */
    public final String getUrl(boolean omitPassword)
    {
        return buildUrl(false, omitPassword);
    }

    /**
     * Return this URL string to the server. 
     * @param omitUsername If true, omit the user name and password.
     * @param omitPassword If true, omit the password.
     * @return What's described above.
     */
    public final String buildUrl(boolean omitUsername, boolean omitPassword)
    {
        // Protocols 2 to 4 map to ftps, 5 to sftp, 6 to http, 7 to https and 8 or 9 to s3; any
        // other value, including 1, maps to ftp.
        String schemePart = null;
        
        switch (protocol)
        {
            case 2:
            case 3:
            case 4:
                schemePart = "ftps://"; //NOI18N
                break;
                
            case 5:
                schemePart = "sftp://"; //NOI18N
                break;
                
            case 6:
                schemePart = "http://"; //NOI18N
                break;
                
            case 7:
                schemePart = "https://"; //NOI18N
                break;
            
            case 8:
            case 9:
                schemePart = "s3://"; //NOI18N
                
                break;
            default:
                schemePart = "ftp://"; //NOI18N
        }
        
        String ret = schemePart;

        if (!omitUsername && !anonymous)
        {
            String u = getUserName();

            if (!u.trim().equals("") && !u.equals("anonymous")) //NOI18N
            {
                ret = ret + getUserName();

                if (getUserName() != null && !getUserName().equals("")) //NOI18N
                {
                    if (!omitPassword && !getPassword().equals("")) //NOI18N
                    {
                        ret = ret + ":"; //NOI18N
                        ret = ret + getPassword();
                    }
                    
                    ret = ret + "@"; //NOI18N
                }
            }
        }
        
        ret = ret + getHost();
        
        // Port 21 is left out for every scheme, not only ftp, so an sftp site on port 21 gives a
        // URL with no port.
        if (getPort() != 21)
        {
            ret = ret + ":" + String.valueOf(getPort());
        }
        
        return ret;
    }
    
    /**
     * Parse a URL and extract information.
     * @param urlStr Input URL.
     * @exception MalformedURLException If error occurred during parsing.
     */
    public final void setUrl(String urlStr) throws MalformedURLException
    {
        // A null URL leaves the site unchanged.
        if (urlStr == null)
            return;

        //Cut off the possible ftp or http part of url.       
        int index = urlStr.indexOf("//"); //NOI18N
        
        // Only the scheme is lowercased, so it matches without case while the user name,
        // password and path keep theirs.
        urlStr = urlStr.substring(0, Math.max(index, 0)).toLowerCase() + urlStr.substring(Math.max(index, 0));
        
        /**
         *  Avoid the exception being thrown by java.net.URL.
         */
        if (index < 0)
        {
            // A URL with no scheme is treated as ftp; index is set to 4, the position of "//" in
            // the new string.
            urlStr = "ftp://" + urlStr; //NOI18N

            index = "ftp:".length(); //NOI18N
        }
        
        //Get protocol
        if (urlStr.startsWith("ftps://")) //NOI18N
        {
            // A scheme that is not recognised, including plain ftp, leaves protocol unchanged.
            protocol = 4;
        }
        else if (urlStr.startsWith("sftp://")) //NOI18N
        {
            protocol = 5;
        }
        else if (urlStr.startsWith("http://")) //NOI18N
        {
            protocol = 6;
        }
        else if (urlStr.startsWith("https://")) //NOI18N
        {
            protocol = 7;
        }
        else if (urlStr.startsWith("s3://")) //NOI18N
        {
            protocol = 8;
        }
        else if (urlStr.startsWith("webdav://")) //NOI18N
        {
            protocol = 6;
        }
        else if (urlStr.startsWith("webdavs://")) //NOI18N
        {
            protocol = 7;
        }
        
        /**
         * java.net.URL doesn't know "webdav" protocol, transform to ftp.
         */
        try
        {
            // The scheme is swapped for ftp so that java.net.URL can parse any of these schemes;
            // only the part from "//" onward is kept.
            String ftpURLStr = "ftp:" + urlStr.substring(index); //NOI18N

            URL url = new URL(ftpURLStr);
            String userInfo = null;
            
            if ((userInfo = url.getUserInfo()) != null && userInfo.length() > 0)
            {
                // "user:pass" sets both fields, a leading ':' marks the site anonymous, and a
                // value with no ':' sets only the user name.
                if ((index = userInfo.indexOf(':')) > 0)
                {
                    setUserName(userInfo.substring(0, index));
                    setPassword(userInfo.substring(index + 1));
                    anonymous = false;
                }
                else if (index == 0) //NOI18N
                {
                    anonymous = true;
                }
                else
                {
                    setUserName(userInfo);
                    anonymous = false;
                }
            }
            else
                anonymous = true;
            
            setHost(url.getHost());

            remotePath = url.getPath();
            // URL.getPort() returns -1 when no port is given, so a URL without a port stores -1
            // here rather than a protocol default.
            setPort(url.getPort());
            
            log.debug("userName=" + getUserName() +
                        ";hostName=" + getHost() +
                        ";port=" + getPort() +
                        ";path=" + remotePath); //NOI18N
        }
        catch (MalformedURLException ex)
        {
        	log.error(ex.getMessage());
            throw ex;
        }
    }

    /**
     * Get this site's encoding for data file.
     * @return Valid Java encoding name, or empty string if encoding 
     * was not set.
     */
    public final String getEncoding()
    {
        // Never returns null; an unset encoding becomes "".
        if (this.encoding == null)
            return ""; //NOI18N

        return encoding;
    }

    /**
     * Get this site's encoding taking both site encoding and global
     * fallback encoding into account.
     * @return Site's encoding if set, or fallback encoding if site's
     * encoding is not set, or global default encoding if fallback encoding
     * is also unset.
     */
    public final String getEffectiveEncoding()
    {
        // Resolution order is site encoding, then fallback encoding, then the global encoding; an
        // empty string counts as unset at each level.
        if (this.encoding != null && !encoding.equals("")) {
            return encoding;
        } else
            if (this.fallbackEncoding != null && !fallbackEncoding.equals("")) {
                return fallbackEncoding;
            } else {
                return FormatSettings.getInstance().encoding;
            }
    }

    /**
     * Builds a new site and fills it from the record with loadFrom().
     */
    public static Site fromRecord(SiteRecord record)
    {
        Site ret = new Site();
        ret.loadFrom(record);
        return ret;
    }

    /**
     * Lazily creates the shared placeholder site with id "-1". The check is not synchronized.
     */
    public static Site defaultSite()
    {
        if (defaultSite == null)
        {
            defaultSite = new Site();
            defaultSite.id = "-1"; //NOI18N
            defaultSite.name = "Unkown"; //NOI18N
        }
        
        return defaultSite;
    }
    
    /**
     * The id is the current time in milliseconds, so two sites created within the same millisecond
     * get the same id.
     */
    public static Site newSite()
    {
        Site s = new Site();
        s.id = String.valueOf(System.currentTimeMillis());

        s.sendAntiIdle = FormatSettings.getInstance().proxyEnabled;
        s.cacheDirectories = true;
        
        return s;
    }

    /**
     * Save the site's data to a SiteRecord.
     * @param record Record to write to.
     * @param saveSecret Whether to save the user name, credential and encrypted passphrase.
     */
    public final void saveTo(SiteRecord record, boolean saveSecret)
    {
        // A null record is logged and ignored, so nothing is written.
        if (record == null)
        {
            log.error("Site is null");
            return;
        }
        
        record.setName(name == null ? "" : name);
        record.setId(getId());
        
        // When saveSecret is false, the user name and credential are written as empty strings, and
        // so is the encrypted passphrase further down.
        if (saveSecret) {
            record.setUserName(super.getUserName());
            record.setCredential(super.credential);
        } else {
            record.setUserName("");
            record.setCredential("");
        }
        
        // Booleans are stored as "T" or "F"; loadFrom() reads them back with
        // IntParser.parseBoolean.
        record.setAnonymous(anonymous ? "T" : "F");
        
        // Host
        record.setHost(this.getHost());

        // Port
        record.setPort(Integer.toString(getPort()));

        // Comment
        record.setComments(encodeNewlines(comments));

        // Current remote path
        record.setRemotePath(this.remotePath);

        // Current local path
        record.setLocalDir(this.localDir);
        
        // Website
        record.setWebsite(website);
        
        // Read timeout
        record.setReadTimeout(Integer.toString(retryCount));
        
        // Connection timeout
        record.setConnectTimeout(Integer.toString(retryDelay));
        
        // Data port
        record.setDataPort(Integer.toString(uploadCase));

        // Retry count
        record.setRetryCount(Integer.toString(downloadCase));
        
        // Send buffer
        record.setSendBufferSize(Integer.toString(timeZoneHours));
        
        // Receive buffer
        record.setReceiveBufferSize(Integer.toString(timeZoneMinutes));
        
        // Server type
        record.setServerType(this.account);
        
        // Remark
        record.setRemark(encodeNewlines(this.loginCommands));
        
        // Enable
        record.setEnabled(this.secureFileList ? "T" : "F");
        
        // Verify certificate
        record.setVerifyCertificate(this.secureFileTransfers ? "T" : "F");
        
        // Use encryption
        record.setUseEncryption(this.isSslFxp() ? "T" : "F");
        
        // Use Socks
        record.setUseSocks(this.clearCommandChannel ? "T" : "F");
        
        // Startup script
        record.setStartupScript(privateKeyFile);
        
        // Passphrase
        record.setEncryptedPassword(saveSecret ? encryptedPassphrase : "");
        
        // Logon type
        record.setLogonType(serverType);
        
        // Connection mode
        record.setConnectionMode(Integer.toString(connectionMode));
        
        // Transfer type
        record.setTransferType(Integer.toString(transferType));
        
        // Encoding
        record.setEncoding(getEncoding());
        
        // Sort index
        record.setSortIndex(String.valueOf(eol));
        
        // The proxy name is written as is, including null; loadFrom() also reads it without a
        // default.
        record.setProxyName(proxyName);
        record.setProxyEnabled(this.sendAntiIdle ? "T" : "F");
        record.setPassiveMode(this.cacheDirectories ? "T" : "F");
        record.setSslEnabled(this.useSkiplist ? "T" : "F");
        
        record.setMaxConnections(String.valueOf(this.maxConnections));
        
        record.setCompressed(this.substitutePasvIp ? "T" : "F");
        
        record.setVisible(this.resolveLinks ? "T" : "F");
        
        record.setAsciiMode(this.asciiMode ? "T" : "F");
        
        record.setUseDefaults(this.sendListAl ? "T" : "F");
        
        record.setKeepAlive(this.useRelativePath ? "T" : "F");
        
        record.setSpeedLimit(String.valueOf(this.permissionInheritance));
        
        //Color
        if (color != null) {
            record.setColor(String.valueOf(color.getRGB()));
        } else {
            record.setColor(null);
        }
        
        //Protocol
        record.setProtocol(Integer.toString(protocol));
        
        //Global permissions.
        record.setUseGlobalPermissions(this.useGlobalPermissions ? "T" : "F");
        
        // The table is written even when global permissions are in use, so the site values survive
        // the switch.
        record.setPermissions(DialogLocator.tableToString(this.permissionTable));
    }

    public final void loadFrom(SiteRecord record)
    {
        // A record without an id is given a time-based id, and that id is written back into the
        // record itself.
        if (record.getId() == null)
        {
            log.error("site id is null, create a new id");
            
            record.setId(String.valueOf(System.currentTimeMillis()));
        }
        
        super.id = record.getId();

        // Host
        setHost(IntParser.parseString(record.getHost(), "")); //NOI18N
        
        // Name
        name = IntParser.parseString(record.getName(), ""); //NOI18N

        // User name and credential are read as stored; a record saved without secrets gives empty
        // values here.
        setUserName(IntParser.parseString(record.getUserName(), "")); //NOI18N
        super.credential = IntParser.parseString(record.getCredential(), ""); //NOI18N

        // Anonymous
        anonymous = IntParser.parseBoolean(record.getAnonymous(), true);

        // Port
        setPort(IntParser.parseInt(record.getPort(), 21));

        // Comment
        comments = IntParser.parseString(decodeNewlines(record.getComments()), "");

        // Current remote path
        remotePath = IntParser.parseString(record.getRemotePath(), ""); //NOI18N

        // Current local path
        localDir = IntParser.parseString(record.getLocalDir(), ""); //NOI18N
        
        // Website
        website = IntParser.parseString(record.getWebsite(), ""); //NOI18N
        
        // Read timeout
        retryCount = IntParser.parseInt(record.getReadTimeout(), -1);
        
        // Connection timeout
        retryDelay = IntParser.parseInt(record.getConnectTimeout(), -1);
        
        // Data port
        uploadCase = IntParser.parseInt(record.getDataPort(), 0);

        // Retry count
        downloadCase = IntParser.parseInt(record.getRetryCount(), 0);
        
        // Send buffer
        timeZoneHours = IntParser.parseInt(record.getSendBufferSize(), 0);
        
        // Receive buffer
        timeZoneMinutes = IntParser.parseInt(record.getReceiveBufferSize(), 0);
        
        // Server type
        account = IntParser.parseString(record.getServerType(), "");
        
        // Remark
        loginCommands = IntParser.parseString(decodeNewlines(record.getRemark()), ""); //NOI18N
        
        // Enable
        this.secureFileList = IntParser.parseBoolean(record.getEnabled(), true);
        
        // Verify certificate
        this.secureFileTransfers = IntParser.parseBoolean(record.getVerifyCertificate(), true);
        
        // Use encryption
        this.sslFxp = IntParser.parseBoolean(record.getUseEncryption(), false);
        
        // Use Socks
        clearCommandChannel = IntParser.parseBoolean(record.getUseSocks(), false);
        
        // Startup script
        privateKeyFile = IntParser.parseString(record.getStartupScript(), "");
        
        // Passphrase
        encryptedPassphrase = IntParser.parseString(record.getEncryptedPassword(), "");
        
        // Logon type
        serverType = IntParser.parseString(record.getLogonType(), "AUTO"); //NOI18N
        
        // Connection mode
        connectionMode = IntParser.parseInt(record.getConnectionMode(), 0);
        
        // Speed limit is read before the connection-mode check below. That check calls
        // getConnectionMode(), so a stored 0 is resolved through the global setting.
        permissionInheritance = IntParser.parseShort(record.getSpeedLimit(), (short) 0);
        
        // Connection mode 2 turns off resume support. Loading never sets resumeSupported back to
        // true.
        if (getConnectionMode() == 2) {
            this.resumeSupported = false;
        }
        
        // Transfer type
        transferType = IntParser.parseInt(record.getTransferType(), 0);
        
        // Encoding
        encoding = IntParser.parseString(record.getEncoding(), "UTF-8"); //NOI18N
        
        // Sort index
        eol = IntParser.parseInt(record.getSortIndex(), 0);
        
        // Read without a default, so null is kept; getProxy() treats null as "use the default
        // proxy".
        proxyName = record.getProxyName();
        
        // The default for a missing value comes from the global proxy setting at load time.
        sendAntiIdle = IntParser.parseBoolean(record.getProxyEnabled(), FormatSettings.getInstance().proxyEnabled);
        
        cacheDirectories = IntParser.parseBoolean(record.getPassiveMode(), true);
        
        this.useSkiplist = IntParser.parseBoolean(record.getSslEnabled(), false);
        
        this.substitutePasvIp = IntParser.parseBoolean(record.getCompressed(), false);
        
        resolveLinks = IntParser.parseBoolean(record.getVisible(), true);
        
        maxConnections = IntParser.parseInt(record.getMaxConnections(), 0);
        
        asciiMode = IntParser.parseBoolean(record.getAsciiMode(), false);
        
        sendListAl = IntParser.parseBoolean(record.getUseDefaults(), true);
        
        useRelativePath = IntParser.parseBoolean(record.getKeepAlive(), false);
        
        //Color
        if ((record.getColor() == null) || record.getColor().equals("")) //NOI18N
        {
            color = null;
        }
        else
        {
            Color c = null;

            try {
                // A color that cannot be parsed is dropped rather than failing the load.
                c = new Color(Integer.parseInt(record.getColor()));
            } catch (Exception ex) {
                c = null;
            }
            
            this.color = c;
        }
        
        //Protocol
        protocol = IntParser.parseInt(record.getProtocol(), 1);
        
        // Without stored permissions the site takes a copy of the global table, so later edits to
        // either table leave the other as it is.
        if (record.getPermissions() == null) {
            this.permissionTable = DialogLocator.parseTable(DialogLocator.tableToString(FormatSettings.getInstance().permissionTable), 4);
        } else {
            // Stored permissions are parsed with 4 columns, matching the 3 by 4 layout of
            // permissionTable.
            this.permissionTable = DialogLocator.parseTable(record.getPermissions(), 4);
        }
        
        // Note the default here is false, while a new Site starts with true.
        this.useGlobalPermissions = IntParser.parseBoolean(record.getUseGlobalPermissions(), false);
    }

    /**
     * Get this site's connection mode.
     * @return Valid connection mode value.
     */
    public final int getConnectionMode()
    {
        // A stored 0 defers to the global connection mode.
        if (connectionMode == 0)
            return FormatSettings.getInstance().connectionMode;
        else
            return connectionMode;
    }

    /**
     * Resolves the connection limit: the site value if positive, otherwise the global value, and
     * then clamped so the result is always between 1 and 40.
     */
    public final int getMaxConnections()
    {
        int ret = this.maxConnections > 0 ? this.maxConnections : FormatSettings.getInstance().maxConnections;
        
        if (ret <= 0 || ret > 40) {
            ret = 40;
        }
        
        return ret;
    }
    
    /**
     * Get valid upload file name case for this site.
     * @return If upload case of the site was not set, the default
     * upload case will be returned.
     */
    public final int getUploadCase()
    {
        if (uploadCase == 0)
            return FormatSettings.getInstance().dataPort;
        else
            return uploadCase;
    }

    /**
     * Get valid download file name case for this site.
     * @return If download case of this site was not set, the default
     * download case will be returned.
     */
    public final int getDownloadCase()
    {
        if (downloadCase == 0)
            return FormatSettings.getInstance().retryCount;
        else
            return downloadCase;
    }

    /**
     * Get desired delay between transfer retries.
     * @return Retry delay in seconds.
     */
    public final int getRetryDelay()
    {
        // Any value of 0 or below, not only -1, falls back to the global delay.
        if (this.retryDelay > 0)
            return this.retryDelay;
        else
            return FormatSettings.getInstance().getConnectTimeout();
    }

    /**
     * Get desired number of transfer tries.
     * @return Retry count.
     */
    public final int getRetryCount()
    {
        if (this.retryCount > 0)
            return this.retryCount;
        else
            return FormatSettings.getInstance().getReadTimeout();
    }

    /**
     * Maps a protocol name, ignoring case, to its protocol number; "ftps/explicit" and "ftps/tls"
     * both give 4.
     */
    public final void setProtocolName(String name)
    {
        // Unknown or missing names fall back to plain FTP.
        if (name != null)
        {
            if (name.equalsIgnoreCase("ftps/implicit"))
            {
                this.protocol = 2;
                
                return;
            }
            else if (name.equalsIgnoreCase("ftps/ssl"))
            {
                this.protocol = 3;
                
                return;
            }
            else if (name.equalsIgnoreCase("ftps/explicit") ||
                     name.equalsIgnoreCase("ftps/tls"))
            {
                this.protocol = 4;
                
                return;
            }
            else if (name.equalsIgnoreCase("sftp/ssh"))
            {
                this.protocol = 5;
                
                return;
            }
            else if (name.equalsIgnoreCase("webdav"))
            {
                this.protocol = 6;
                
                return;
            }
            else if (name.equalsIgnoreCase("webdav/https"))
            {
                this.protocol = 7;
                
                return;
            }
            else if (name.equalsIgnoreCase("s3"))
            {
                this.protocol = 8;
                
                return;
            }
            else if (name.equalsIgnoreCase("s3/https"))
            {
                this.protocol = 9;
                
                return;
            }
        }
        
        this.protocol = 1;
    }
    
    /**
     * Get desired transfer type.
     * @return Transfer type.
     */
    public final int getTransferType()
    {
        if (this.transferType == 0)
            return FormatSettings.getInstance().transferType;
        else
            return transferType;
    }

    /**
     * No bounds check; row must be 0 to 2 and col 0 to 3 for the default table.
     */
    private int permissionAt(int row, int col)
    {
        return this.permissionTable[row][col];
    }

    /**
     * The global table is used when useGlobalPermissions is set, otherwise this site's own table.
     */
    private int resolvePermission(int row, int col)
    {
        if (this.useGlobalPermissions) {
            return FormatSettings.getInstance().getPermission(row, col);
        } else {
            return this.permissionAt(row, col);
        }
    }  
    
    private int getDefaultPermissionLevel()
    {
        if (this.useGlobalPermissions)
            return FormatSettings.getInstance().permissionLevel;
        else
            return this.permissionLevel;
    }
    
    /**
     * Anonymous sites always log in as "anonymous", whatever user name is stored.
     */
    @Override
    public final String getLoginName()
    {
        if (anonymous)
            return "anonymous";
        else
            return super.getUserName();
    }
    
    @Override
    public final int getPermissionLevel()
    {
        int perm = getDefaultPermissionLevel();
        
        // A resolved level of 0 means unset and falls through to the base permission level.
        if (perm == 0)
        {
            perm = super.basePermissionLevel;
        }
        
        return perm;
    }
    
    @Override
    public final int getPermission(int row, int col)
    {
        int perm = resolvePermission(row, col);
        
        // A resolved 0 falls through to the base permission before the S3 adjustment below, so
        // that adjustment also applies to the base value.
        if (perm == 0)
        {
            perm = super.getBasePermission(row, col);
        }
        
        // S3 sites lower level 3 to 1 at row 0, column 1.
        if (this.isS3())
        {
            if ((row == 0) &&
                (col == 1) &&
                (perm == 3)) {
                perm = 1;
            }
        }
        
        return perm;
    }
    
    public final String getDomain() 
    {
        String hostedSite = this.website;
        String domain = null;
        
        if (hostedSite != null && ((hostedSite = this.website.trim()).length() > 0))
        {
            if (hostedSite.toLowerCase().startsWith("http://")) //NOI18N
            {
                hostedSite = hostedSite.substring("http://".length());
            }
            else if (hostedSite.toLowerCase().startsWith("https://")) //NOI18N
            {
                hostedSite = hostedSite.substring("https://".length());
            }
            
            int index;
            
            if ((index = hostedSite.indexOf(getSeparator())) >= 0)
                hostedSite = hostedSite.substring(0, index);
            domain =  hostedSite;
        }
        else
        {
            hostedSite = getHost();

            if (hostedSite != null && !hostedSite.equals("")) //NOI18N
            {
                hostedSite = hostedSite.toLowerCase();
                
                if (hostedSite.startsWith("ftp.")) //NOI18N
                    hostedSite = "www." + hostedSite.substring("ftp.".length()); //NOI18N
                
                int index;
                
                if ((index = hostedSite.indexOf(getSeparator())) >= 0)
                    hostedSite = hostedSite.substring(0, index);
                
                domain =  hostedSite;
            }
            else
                domain =  null;
        }
        
        return domain;
    }

    @Override
    public final Icon getIcon()
    {
    	// Uses the icon provider when one is set, otherwise the controller's default icon.
    	if (MainController.getInstance().getIconProvider() != null) {
    		return MainController.getInstance().getIconProvider().getIcon(this);
    	}
    	
    	return MainController.defaultIcon;
    }


    /**
     * Find out the port to use for a protocol when the given port
     * belongs to another protocol.
     * @param protocol protocol the server.
     * @param port server port.
     * @return -1 means the combination is not recognized, otherwise it 
     * returns a port.
     */
    public static int defaultPort(int protocol, int port)
    {
    	// Only ports that belong to another known protocol are swapped: 80 or 22 become 21 for FTP
    	// types, for example. Any other port returns -1, meaning keep it. S3 protocols always get
    	// 80 or 443.
    	switch (protocol) {
    	case 1:
    	case 2:
    	case 3:
    	case 4:
    		if (port == 80 || port == 22) {
    			return 21;
    		}
    		break;
    	case 5:
    		if (port == 80 || port == 21) {
    			return 22;
    		}
    		break;
    	case 6:
    		if (port == 21 || port == 22) {
    			return 80;
    		}
    		break;
    	case 7:
    		if (port == 21 || port == 22) {
    			return 443;
    		}
    		break;
    	case 8:
    		return 80;
    	case 9:
    		return 443;
    	}
    	
    	return -1;
    }

    /**
     * Two sites match on protocol, host and port, plus user name when matchUser is set. s must not
     * be null.
     */
    public final boolean matches(Site s, boolean matchUser)
    {
        if (this.protocol != s.protocol)
            return false;
        
        if (!getHost().equals(s.getHost()))
            return false;
        
        if (getPort() != s.getPort())
            return false;
        
        if (matchUser && !getUserName().equals(s.getUserName()))
            return false;

        return  true;
    }

    /**
     * Newlines are stored as "<br>" so multi-line text fits a single record field; a "<br>"
     * already in the text is turned into a newline on load.
     */
    private static String encodeNewlines(String text)
    {
        if (text == null)
            return ""; //NOI18N
        
        return DialogLocator.replaceAll(text, "\n", "<br>"); //NOI18N
    }

    private static String decodeNewlines(String encodedText)
    {
        if (encodedText == null)
            return ""; //NOI18N
        
        return DialogLocator.replaceAll(encodedText, "<br>", "\n"); //NOI18N    
    }
}
