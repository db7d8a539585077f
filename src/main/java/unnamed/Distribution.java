package unnamed;

import java.util.Date;

/**
 * A CloudFront distribution as the distributions window lists it.
 */
public final class Distribution
{
    public final String id;

    public final String status;

    public final Date lastModified;

    public final String domainName;

    /**
     * The host name of the origin bucket.
     */
    public final String origin;

    public final String[] aliases;

    public final String comment;

    public final boolean enabled;

    /**
     * aliases is stored as given. DistributionList joins it with String.join, which fails on null.
     */
    public Distribution(String id, String status, Date lastModified, String domainName, String origin, String[] aliases,
        String comment, boolean enabled)
    {
        this.id = id;
        this.status = status;
        this.lastModified = lastModified;
        this.domainName = domainName;
        this.origin = origin;
        this.aliases = aliases;
        this.comment = comment;
        this.enabled = enabled;
    }

    /**
     * CloudFront names streaming distributions s....cloudfront.net and download ones d....
     */
    public boolean isStreaming()
    {
        // A null domainName throws here. Any name starting with a lowercase "s" counts as
        // streaming.
        return domainName.startsWith("s"); //NOI18N
    }
}
