package unnamed;

/**
 * The access-logging settings of a CloudFront distribution: the bucket that receives the logs and
 * the prefix of their names. Null stands for logging off.
 */
public final class Credentials
{
    public final String bucket;

    public final String prefix;

    /**
     * Both values are kept exactly as given. Nothing here checks them for null or empty.
     */
    public Credentials(String bucket, String prefix)
    {
        this.bucket = bucket;
        this.prefix = prefix;
    }
}
