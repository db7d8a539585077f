/*
 * Three group grantees, identified by the fixed S3 group addresses and shared as constants; the
 * private constructor keeps the class from being instantiated.
 */
package unnamed;

/**
 * The groups that S3 defines.
 */
public final class PredefinedGrantee
{
    public static final Grantee AUTHENTICATED_USERS =
            new GroupGrantee("http://acs.amazonaws.com/groups/global/AuthenticatedUsers"); //NOI18N

    public static final Grantee ALL_USERS =
            new GroupGrantee("http://acs.amazonaws.com/groups/global/AllUsers"); //NOI18N

    public static final Grantee LOG_DELIVERY =
            new GroupGrantee("http://acs.amazonaws.com/groups/s3/LogDelivery"); //NOI18N

    private PredefinedGrantee()
    {
    }
}
