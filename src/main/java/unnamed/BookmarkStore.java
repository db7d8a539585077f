package unnamed;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The saved sites and what belongs to them: bookmarks, mounted buckets and properties, kept by
 * site id. Everything is written to sites.xml in the settings folder and read on first use.
 */
public final class BookmarkStore
{
    private static Log log = LogFactory.getLog(BookmarkStore.class);

    /**
     * Created lazily by getInstance; the package-private constructor reads the file each time it
     * is called.
     */
    private static BookmarkStore instance = null;

    /**
     * The saved sites, in display order.
     */
    public Vector records = new Vector();

    private Hashtable bookmarks = new Hashtable();

    private Hashtable bucketNames = new Hashtable();

    private Hashtable properties = new Hashtable();

    /**
     * The URLs of the folders visited on sites, newest first.
     */
    private Vector history = new Vector();

    private static final int HISTORY_SIZE = 20;

    /**
     * The settings folder is read when the store is built, so a later change to it does not move
     * this file.
     */
    private final File file = new File(FormatSettings.getInstance().settingsDir, "sites.xml"); //NOI18N

    /**
     * Reads the store from the settings folder; a missing file gives an empty store.
     */
    BookmarkStore()
    {
        if (!file.isFile())
            return;

        // The five reads must stay in the same order and number as the writes in save.
        try (XMLDecoder in = new XMLDecoder(new BufferedInputStream(new FileInputStream(file))))
        {
            // A file holding objects of other types throws ClassCastException, which is caught
            // below as a RuntimeException.
            records = (Vector) in.readObject();
            bookmarks = (Hashtable) in.readObject();
            bucketNames = (Hashtable) in.readObject();
            properties = (Hashtable) in.readObject();
            history = (Vector) in.readObject();
        }
        catch (IOException | RuntimeException ex)
        {
            // Tables read before the failure keep what they loaded; the rest stay empty.
            log.error("Cannot read " + file, ex);
        }
    }

    public static synchronized BookmarkStore getInstance()
    {
        if (instance == null)
            instance = new BookmarkStore();

        return instance;
    }

    public synchronized void save()
    {
        // The settings folder may not exist yet on the first save.
        file.getParentFile().mkdirs();

        // The whole file is rewritten each time, so every table is written, changed or not.
        try (XMLEncoder out = new XMLEncoder(new BufferedOutputStream(new FileOutputStream(file))))
        {
            out.writeObject(records);
            out.writeObject(bookmarks);
            out.writeObject(bucketNames);
            out.writeObject(properties);
            out.writeObject(history);
        }
        catch (IOException ex)
        {
            // Write failures are only logged; callers are not told, and the data stays in memory.
            log.error("Cannot write " + file, ex);
        }
    }

    /**
     * The live bookmark list of a key, created empty on first use.
     */
    public synchronized List getBookmarks(String key)
    {
        // Changes made to the returned list are kept in the store, but they reach the file only on
        // the next save.
        return (List) liveEntry(bookmarks, key, new Vector());
    }

    /**
     * The live list of bucket names mounted on a site.
     */
    public synchronized List<String> getBucketNames(String siteId)
    {
        return (List<String>) liveEntry(bucketNames, siteId, new Vector());
    }

    /**
     * The live properties of a site.
     */
    public synchronized Hashtable getProperties(String siteId)
    {
        return (Hashtable) liveEntry(properties, siteId, new Hashtable());
    }

    public synchronized List getHistory()
    {
        // A copy, so callers cannot change the history without going through addHistory.
        return new Vector(history);
    }

    /**
     * Puts the URL first in the history, which keeps the newest entries, and saves.
     */
    public synchronized void addHistory(String url)
    {
        // Removing first moves a revisited URL to the front instead of listing it twice.
        history.remove(url);
        history.add(0, url);
        // The oldest entries are dropped; a 21st URL leaves 20, the oldest lost.
        if (history.size() > HISTORY_SIZE)
            history.setSize(HISTORY_SIZE);
        save();
    }

    public synchronized void clearHistory()
    {
        history.clear();
        save();
    }

    /**
     * The empty value is stored under the key, so later calls return that same object.
     */
    private static Object liveEntry(Hashtable table, String key, Object empty)
    {
        Object value = table.get(key);

        if (value == null)
        {
            value = empty;
            table.put(key, value);
        }

        return value;
    }
}
