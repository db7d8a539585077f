package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.DateFormat;
import java.util.Properties;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The global settings that sites fall back to. They are read from settings.properties in the
 * settings folder, where each key names a public field; fields the file leaves out keep the
 * defaults below.
 */
public final class FormatSettings
{
    private static Log log = LogFactory.getLog(FormatSettings.class);

    /**
     * Built once, by getInstance.
     */
    private static FormatSettings instance = null;

    /**
     * The folder of the settings and sites: system property settings.dir, else ~/.unnamed.
     */
    public final File settingsDir = new File(System.getProperty("settings.dir", //NOI18N
            System.getProperty("user.home") + File.separator + ".unnamed")); //NOI18N

    public boolean useDefaults = true;

    public short speedLimit = 0;

    /**
     * Key of the secrets that sites store encrypted.
     */
    public String cipherKey = "unnamed site secrets"; //NOI18N

    public String encoding = "UTF-8"; //NOI18N

    public boolean proxyEnabled = false;

    /**
     * Permission table, 3 rows by 4 columns.
     */
    public int[][] permissionTable = new int[3][4];

    public int permissionLevel = 0;

    /**
     * 1 passive, 2 active (PORT).
     */
    public int connectionMode = 1;

    public int maxConnections = 2;

    /**
     * Upload name case: 1 keep, 2 lower, 3 upper, 4 first upper.
     */
    public int dataPort = 1;

    /**
     * Download name case, as dataPort.
     */
    public int retryCount = 1;

    /**
     * 1 auto, 2 binary, 3 ASCII.
     */
    public int transferType = 1;

    public boolean listAlEnabled = true;

    /**
     * Seconds between the retries of a failed transfer.
     */
    public int connectTimeout = 5;

    /**
     * How many times a failed transfer is retried.
     */
    public int readTimeout = 1;

    public String defaultProxyName = "None"; //NOI18N

    /**
     * Proxies, as "name=host:port" separated by ','; "None" (no proxy) always comes first.
     */
    public String proxyList = ""; //NOI18N

    /**
     * Filled by the constructor from proxyList; "None" is always entry 0.
     */
    public final Vector proxies = new Vector();

    /**
     * The address of the CloudFront service, for the distributions of S3 sites.
     */
    public String cloudFrontEndpoint = "https://cloudfront.amazonaws.com"; //NOI18N

    /**
     * The command that opens files, folders and web addresses; "" lets the desktop do it.
     */
    public String openCommand = ""; //NOI18N

    /**
     * Search Web opens this address followed by the query.
     */
    public String searchUrl = "https://duckduckgo.com/?q="; //NOI18N

    /**
     * The paths of the "Open With" programs, separated by the system's path separator.
     */
    public String programList = ""; //NOI18N

    /**
     * The PKCS12 file of the client certificate that TLS connections offer; empty: none.
     */
    public String clientCertificate = ""; //NOI18N

    /**
     * Its password, encrypted like the sites' passwords.
     */
    public String clientCertificatePassword = ""; //NOI18N

    /**
     * Filled from programList at start and extended by addProgram.
     */
    public final Vector programs = new Vector();

    private FormatSettings()
    {
        // The file is loaded first, so proxies and programs are built from its values rather than
        // the defaults.
        load(new File(settingsDir, "settings.properties")); //NOI18N

        proxies.add(new ProxyConfig("None", "", 0)); //NOI18N
        // Example: "x=host:8080" gives name "x", host "host" and port 8080. The port follows the
        // last ':', so the host may contain colons. Entries with an empty name or no ':' after '='
        // are skipped.
        for (String entry : proxyList.split(",")) //NOI18N
        {
            int eq = entry.indexOf('='), colon = entry.lastIndexOf(':');
            if (eq > 0 && colon > eq)
                proxies.add(new ProxyConfig(entry.substring(0, eq).trim(), entry.substring(eq + 1, colon).trim(),
                        IntParser.parseInt(entry.substring(colon + 1), 0)));
        }

        // Empty segments are skipped, so an empty list or doubled separators add nothing.
        for (String path : programList.split(File.pathSeparator))
        {
            if (path.length() > 0)
                programs.add(new ProgramEntry(path));
        }
    }

    /**
     * Synchronized so that concurrent first calls build only one instance and read the file once.
     */
    public static synchronized FormatSettings getInstance()
    {
        if (instance == null)
            instance = new FormatSettings();

        return instance;
    }

    private static Properties read(File file)
    {
        Properties props = new Properties();

        // A missing file gives empty properties, so every default stays. A read error is logged
        // rather than thrown.
        if (file.isFile())
        {
            try (InputStream in = new FileInputStream(file))
            {
                props.load(in);
            }
            catch (IOException ex)
            {
                log.error(ex);
            }
        }

        return props;
    }

    private void load(File file)
    {
        Properties props = read(file);

        // getFields returns only public fields, so private state such as instance and log is never
        // set from the file.
        for (Field field : getClass().getFields())
        {
            String value = props.getProperty(field.getName());

            // Final fields such as settingsDir, proxies and programs cannot be set from the file.
            if (value == null || Modifier.isFinal(field.getModifiers()))
                continue;

            try
            {
                Class type = field.getType();
                // String values are kept untrimmed. For booleans, anything but "true" (in any
                // case) becomes false. For numbers, the current default is passed as the fallback
                // value. Tables always get 4 columns but as many rows as the text has. Fields of
                // other types are ignored.
                if (type == String.class)
                    field.set(this, value);
                else if (type == boolean.class)
                    field.setBoolean(this, Boolean.parseBoolean(value.trim()));
                else if (type == int.class)
                    field.setInt(this, IntParser.parseInt(value, field.getInt(this)));
                else if (type == short.class)
                    field.setShort(this, IntParser.parseShort(value, field.getShort(this)));
                else if (type == int[][].class)
                    field.set(this, DialogLocator.parseTable(value, 4));
            }
            catch (IllegalAccessException ex)
            {
                log.error(ex);
            }
        }
    }

    /**
     * Adds a program to the "Open With" menu and keeps it in settings.properties.
     */
    public void addProgram(ProgramEntry program)
    {
        programs.add(program);
        // The list is updated for this run and the text for the next start. Example: programList
        // "a" plus program "b" is saved as "a", the path separator, then "b".
        save("programList", programList.length() == 0 ? program.path : programList + File.pathSeparator + program.path); //NOI18N
    }

    /**
     * Sets the text setting of that name and keeps it in settings.properties.
     */
    public void save(String name, String value)
    {
        // The file is reread first, so keys written there since loading are kept.
        File file = new File(settingsDir, "settings.properties"); //NOI18N
        Properties props = read(file);
        props.setProperty(name, value);
        // The folder must exist before the stream opens; otherwise FileOutputStream fails.
        settingsDir.mkdirs();

        try (OutputStream out = new FileOutputStream(file))
        {
            // name must be a public, non-final String field. The field is set before the file is
            // written.
            getClass().getField(name).set(this, value);
            props.store(out, null);
        }
        catch (IOException | ReflectiveOperationException ex)
        {
            log.error(ex);
        }
    }

    /**
     * The folder of the templates of new files; on first use it is made with an empty text file.
     */
    public File getTemplatesDir()
    {
        File dir = new File(settingsDir, "templates"); //NOI18N

        // The sample file is added only when the folder had to be created, so an existing empty
        // folder gets none. If mkdirs fails, the path is still returned.
        if (!dir.isDirectory() && dir.mkdirs())
        {
            try
            {
                new File(dir, "New Text File.txt").createNewFile(); //NOI18N
            }
            catch (IOException ex)
            {
                log.error(ex);
            }
        }

        return dir;
    }

    /**
     * The proxy of that name, or null.
     */
    public ProxyConfig getProxy(String name)
    {
        // The first exact, case-sensitive match wins. Because the built-in "None" comes first, a
        // proxyList entry named "None" is never returned.
        for (int i = 0; i < proxies.size(); i++)
        {
            ProxyConfig proxy = (ProxyConfig) proxies.get(i);
            if (proxy.name.equals(name))
                return proxy;
        }

        return null;
    }

    public String getDefaultProxyName()
    {
        return defaultProxyName;
    }

    public int getConnectTimeout()
    {
        return connectTimeout;
    }

    public int getReadTimeout()
    {
        return readTimeout;
    }

    /**
     * row must be below the table's row count, which the file may change from 3; col must be below
     * 4.
     */
    public int getPermission(int row, int col)
    {
        return permissionTable[row][col];
    }

    public DateFormat getDateFormat()
    {
        // A new instance is made on each call, in the default locale and styles.
        return DateFormat.getDateTimeInstance();
    }
}
