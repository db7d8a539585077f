package unnamed;

import java.net.MalformedURLException;
import java.util.List;
import java.util.Vector;

import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import resources.bundle.StringUtil;

/**
 * A remote pane, shown as a tab: bound to one site at a time.
 */
public class SiteQueue extends Session
{
    /**
     * The site the pane is bound to, or null.
     */
    Site site;

    /**
     * The files this pane has locked (WebDAV).
     */
    public final LockManager lockManager = new LockManager(this);

    /**
     * The thread of the connect in progress, or null.
     */
    private Thread connecting;

    public SiteQueue()
    {
        super(true);
    }

    @Override
    public boolean isConnecting()
    {
        // True from connect() until the worker's result is taken on the event thread, or until
        // close() clears it.
        return connecting != null;
    }

    /**
     * Shows the pane, as a new tab when it is not one yet; a pane still bound to a site that it is
     * not connected to connects again, to the folder it showed.
     */
    @Override
    public void activate()
    {
        super.activate();

        JTabbedPane tabs = MainController.getInstance().windowManager.tabs;

        // A pane becomes a tab only once; later activations only select or reconnect.
        if (tabs.indexOfComponent(this) < 0)
        {
            tabs.addTab(StringUtil.tran("Not connected"), this);
            tabs.setSelectedComponent(this);
        }

        // The isConnecting() test keeps repeated activations, such as each focus gain, from
        // starting a second connect while one is running.
        if (site != null && !isConnected() && !isConnecting())
            connect(selectedNode() != null ? selectedNode().getPath() : site.remotePath);
    }

    public void bringToFront()
    {
        JTabbedPane tabs = MainController.getInstance().windowManager.tabs;

        if (tabs.indexOfComponent(this) >= 0)
            tabs.setSelectedComponent(this);
        MainController.getInstance().mainFrame.toFront();
    }

    /**
     * Binds the pane to the target's site and connects in the background, then shows the target's
     * folder. Without force a connection to the same site is kept.
     */
    @Override
    public void reconnect(BucketInfo target, boolean force)
    {
        Site wanted = (Site) target.getSite();

        // isConnected() is tested first, so site is only dereferenced on a connected pane.
        if (!force && isConnected() && site.matches(wanted, true))
        {
            navigate(target.getPath());
            return;
        }

        // Closing first also gives up a connect in progress: its result no longer matches
        // connecting and is dropped.
        close();
        site = wanted;
        connect(target.getPath());
    }

    /**
     * Closes the connection, or gives up the one in progress, and unbinds the site.
     */
    @Override
    public void disconnect()
    {
        close();
        site = null;
        updateState();
    }

    private void close()
    {
        // Clearing connecting marks a worker still running as stale. connected() then closes its
        // connection and failed() ignores it.
        connecting = null;

        if (connection != null)
            connection.close();

        connection = null;
        files = new Vector();
        refreshView();
    }

    private void connect(String path)
    {
        // The worker opens the site bound now, even if site is reassigned before it runs.
        Site bound = site;

        // An encoding changed in the Site Manager since the site was read takes effect now.
        SiteRecord record = SiteManagerDialog.recordOf(site);
        if (record != null && CharsetRegistry.getInstance().contains(site.getHost()))
            site.encoding = Site.fromRecord(record).encoding;

        connecting = new Thread(() -> {
            // The worker's identity is the token that connected() and failed() compare with
            // connecting.
            Thread worker = Thread.currentThread();

            try
            {
                Connection opened = Connection.open(bound);
                // Results are handed to the event thread, so connecting, connection and site
                // change only there.
                SwingUtilities.invokeLater(() -> connected(worker, opened, path));
            }
            catch (Exception e)
            {
                SwingUtilities.invokeLater(() -> failed(worker, e));
            }
        });
        messages().info(StringUtil.tran("Connecting to") + " " + site.getUrl(true)); //NOI18N
        updateState();
        connecting.start();
    }

    private void connected(Thread worker, Connection opened, String path)
    {
        // disconnected, or connecting elsewhere, meanwhile
        if (connecting != worker)
        {
            // A stale connection is closed here, because nothing else holds it.
            opened.close();
            return;
        }

        connecting = null;
        connection = opened;
        messages().info(StringUtil.tran("Connected to") + " " + site.getUrl(true)); //NOI18N

        // The root is the site's top folder (path ""); the folder shown is the requested path.
        setRoots(new TreeNode[] { BucketInfo.forSite(site, "") }); //NOI18N
        show(BucketInfo.forSite(site, path));
        updateState();

        // An empty localDir means no local folder is set for the site, and the local pane stays
        // where it is.
        if (!site.localDir.isEmpty())
            MainController.getInstance().windowManager.localSession.navigate(site.localDir);
    }

    /**
     * A connect that fails leaves the pane unbound; the error has the server's answer.
     */
    private void failed(Thread worker, Exception error)
    {
        if (connecting != worker)
            return;

        connecting = null;
        // The error is logged before site is cleared, because the message needs the site's URL.
        messages().error(site.getUrl(true), error);
        site = null;
        updateState();
    }

    /**
     * The tab's title and the buttons follow the binding and the connection.
     */
    private void updateState()
    {
        JTabbedPane tabs = MainController.getInstance().windowManager.tabs;
        int index = tabs.indexOfComponent(this);

        if (index >= 0)
            tabs.setTitleAt(index, site == null ? StringUtil.tran("Not connected") : site.getName());
        refreshView();
    }

    /**
     * A URL connects to its site, unless the pane is connected to it already, and shows its path;
     * a path is shown on the pane's site.
     */
    @Override
    public void navigate(String target)
    {
        // Any text with "://" counts as a URL. A plain path is ignored while the pane is not
        // connected.
        if (target.contains("://")) //NOI18N
        {
            try
            {
                reconnect(resolve(target), false);
            }
            catch (MalformedURLException e)
            {
                messages().warn(StringUtil.tran("Not a URL") + ": " + target); //NOI18N
            }
        }
        else if (isConnected())
            show(BucketInfo.withPath((BucketInfo) tree.nodes[0], target));
    }

    /**
     * The folder of the URL on the saved site of the same URL (scheme, user, host and port), else
     * on a site made from the URL alone.
     */
    static BucketInfo resolve(String url) throws MalformedURLException
    {
        Site parsed = Site.newSite();
        parsed.setUrl(url);

        // A URL leaves out port 21, and the port of its protocol when the user typed it.
        int port = Site.defaultPort(parsed.protocol, 21);
        if (parsed.getPort() < 0)
            parsed.setPort(port > 0 ? port : 21);

        String wanted = parsed.getUrl(true);
        for (Object record : BookmarkStore.getInstance().records)
        {
            Site saved = Site.fromRecord((SiteRecord) record);

            // The first saved site with this URL wins; later duplicates are never used.
            if (saved.getUrl(true).equals(wanted))
                return BucketInfo.forSite(saved, parsed.remotePath);
        }

        // A site not in the store is named after its host.
        parsed.name = parsed.getHost();
        return BucketInfo.forSite(parsed, parsed.remotePath);
    }

    @Override
    protected List getBookmarks()
    {
        return site == null ? new Vector() : site.getBookmarks();
    }

    @Override
    public void editBookmark()
    {
        if (site != null && SiteManagerDialog.recordOf(site) != null)
            new SiteManagerDialog(MainController.getInstance().mainFrame).editBookmarks(site);
    }

    /**
     * The remote path is this pane's folder; the local one is the active pane's, as the action's
     * enabled rule reads it.
     */
    @Override
    public void savePath(boolean remote)
    {
        // Only a site saved in the Site Manager can keep a path; for any other site nothing is
        // stored.
        SiteRecord record = site == null ? null : SiteManagerDialog.recordOf(site);

        if (record == null)
            return;

        // The stored record is reloaded, so only this one path is written back, not other unsaved
        // changes to site.
        Site saved = Site.fromRecord(record);
        String path = (remote ? this : MainController.getInstance().getActiveSession()).selectedNode().getPath();

        if (remote)
            site.remotePath = saved.remotePath = path;
        else
            site.localDir = saved.localDir = path;

        saved.saveTo(record, true);
        BookmarkStore.getInstance().save();
    }
}
