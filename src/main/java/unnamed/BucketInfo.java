package unnamed;

import java.io.IOException;
import java.util.List;
import java.util.Vector;

import javax.swing.JTabbedPane;

/**
 * A file or folder on a site. For S3 sites the first element of the path is the bucket.
 */
public class BucketInfo extends TreeNode
{
    private final SiteBase site;

    protected BucketInfo(SiteBase site, String path)
    {
        super(path, true);
        this.site = site;
        // a node made from a path is a folder until a listing tells otherwise
        directory = true;
    }

    /**
     * The bucket of that name on the site.
     */
    public static BucketInfo create(Site site, String bucketName)
    {
        // With "/" as separator, bucket "photos" gives the path "/photos".
        return new BucketInfo(site, site.getSeparator() + bucketName);
    }

    /**
     * The folder of that path on the site; an empty path is the root.
     */
    public static BucketInfo forSite(Site site, String remotePath)
    {
        String path = remotePath == null ? "" : remotePath.trim(); //NOI18N
        // Null gives "/", and "  docs " gives "/docs"; a path that already starts with the
        // separator is kept as is.
        return new BucketInfo(site, path.startsWith(site.getSeparator()) ? path : site.getSeparator() + path);
    }

    /**
     * The node of that path on the same site.
     */
    public static BucketInfo withPath(BucketInfo bucket, String path)
    {
        return new BucketInfo(bucket.site, path);
    }

    /**
     * The path of the child of that name.
     */
    public final String childPath(String name)
    {
        // "/photos/" and "/photos" both give "/photos/a" for the name "a".
        return path.endsWith(site.getSeparator()) ? path + name : path + site.getSeparator() + name;
    }

    /**
     * The site's URL, without the password, followed by the path.
     */
    @Override
    public String getLabel()
    {
        // The site must be a Site here; the password is left out of the label.
        return ((Site) site).getUrl(true) + path;
    }

    public SiteBase getSite()
    {
        return site;
    }

    @Override
    public String getName()
    {
        // "/photos/a.jpg" gives "a.jpg"; the root "/" gives "".
        return path.substring(path.lastIndexOf(site.getSeparator()) + 1);
    }

    /**
     * The files and folders of this folder, through the connection of the remote pane bound to its
     * site; none when no pane is connected to it.
     */
    @Override
    public List getChildren()
    {
        JTabbedPane tabs = MainController.getInstance().windowManager.tabs;

        for (int i = 0; i < tabs.getTabCount(); i++)
        {
            SiteQueue pane = (SiteQueue) tabs.getComponentAt(i);

            // The site is compared by identity, so the pane must hold the very same site object.
            if (pane.site == site && pane.isConnected())
            {
                try
                {
                    return pane.connection.list(this);
                }
                catch (IOException e)
                {
                    // An error is reported and the next matching pane is tried; if every one fails
                    // the list is empty.
                    Session.messages().error(this, e);
                }
            }
        }

        return new Vector();
    }

    @Override
    public TreeNode getParentNode()
    {
        int index = path.lastIndexOf(site.getSeparator());

        // The root, or a path without a separator, has no parent.
        if (path.length() <= 1 || index < 0)
            return null;

        // "/photos" gives the root "/"; "/photos/a" gives "/photos".
        return new BucketInfo(site, index == 0 ? site.getSeparator() : path.substring(0, index));
    }

    @Override
    public boolean equals(Object o)
    {
        // Nodes with the same path on different site objects are not equal.
        return super.equals(o) && site == ((BucketInfo) o).site;
    }
}
