package unnamed;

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
    }

    /**
     * The bucket of that name on the site.
     */
    public static BucketInfo create(Site site, String bucketName)
    {
        return new BucketInfo(site, site.getSeparator() + bucketName);
    }

    public SiteBase getSite()
    {
        return site;
    }

    @Override
    public String getName()
    {
        return path.substring(path.lastIndexOf(site.getSeparator()) + 1);
    }

    @Override
    public TreeNode getParentNode()
    {
        int index = path.lastIndexOf(site.getSeparator());

        if (path.length() <= 1 || index < 0)
            return null;

        return new BucketInfo(site, index == 0 ? site.getSeparator() : path.substring(0, index));
    }

    @Override
    public boolean equals(Object o)
    {
        return super.equals(o) && site == ((BucketInfo) o).site;
    }
}
