package unnamed;

import java.util.HashSet;
import java.util.Set;

/**
 * The hosts whose server encoding was changed in the Site Manager: a pane on such a host takes the
 * new encoding on its next connect.
 */
public final class CharsetRegistry
{
    private static CharsetRegistry instance = null;

    /**
     * Never emptied; a host stays remembered for as long as the program runs.
     */
    private final Set hosts = new HashSet();

    private CharsetRegistry()
    {
    }

    public static synchronized CharsetRegistry getInstance()
    {
        if (instance == null)
            instance = new CharsetRegistry();

        return instance;
    }

    public synchronized void remember(String hostName)
    {
        // Adding the same host twice is harmless, because this is a set.
        hosts.add(hostName);
    }

    public synchronized boolean contains(String hostName)
    {
        return hosts.contains(hostName);
    }
}
