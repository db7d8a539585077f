package unnamed;

/**
 * Host names of S3 buckets, as CloudFront names its origins and logging buckets.
 */
public final class HostNames
{
    /**
     * What a bucket's name is followed by in its host name.
     */
    public static final String S3_SUFFIX = ".s3.amazonaws.com"; //NOI18N

    private HostNames()
    {
    }

    /**
     * The bucket of a host name such as "box.s3.amazonaws.com"; a plain bucket name stays as it is.
     */
    public static String getBucketName(String name)
    {
        // "box.s3.amazonaws.com" gives "box"; a host with any other ending is returned whole.
        return name.endsWith(S3_SUFFIX) ? name.substring(0, name.length() - S3_SUFFIX.length()) : name;
    }
}
