package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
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

    public final Vector proxies = new Vector();

    private FormatSettings()
    {
        load(new File(settingsDir, "settings.properties")); //NOI18N

        proxies.add(new ProxyConfig("None", "", 0)); //NOI18N
        for (String entry : proxyList.split(",")) //NOI18N
        {
            int eq = entry.indexOf('='), colon = entry.lastIndexOf(':');
            if (eq > 0 && colon > eq)
                proxies.add(new ProxyConfig(entry.substring(0, eq).trim(), entry.substring(eq + 1, colon).trim(),
                        IntParser.parseInt(entry.substring(colon + 1), 0)));
        }
    }

    public static synchronized FormatSettings getInstance()
    {
        if (instance == null)
            instance = new FormatSettings();

        return instance;
    }

    private void load(File file)
    {
        if (!file.isFile())
            return;

        Properties props = new Properties();

        try (InputStream in = new FileInputStream(file))
        {
            props.load(in);
        }
        catch (IOException ex)
        {
            log.error(ex);
            return;
        }

        for (Field field : getClass().getFields())
        {
            String value = props.getProperty(field.getName());

            if (value == null || Modifier.isFinal(field.getModifiers()))
                continue;

            try
            {
                Class type = field.getType();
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
     * The proxy of that name, or null.
     */
    public ProxyConfig getProxy(String name)
    {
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

    public int getPermission(int row, int col)
    {
        return permissionTable[row][col];
    }

    public DateFormat getDateFormat()
    {
        return DateFormat.getDateTimeInstance();
    }
}
