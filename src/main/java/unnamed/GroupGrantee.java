package unnamed;

/**
 * A group of users known by its uri.
 */
public class GroupGrantee extends Grantee
{
    public String uri;

    public GroupGrantee(String uri)
    {
        this.uri = uri;
    }

    @Override
    protected String getIdentifier()
    {
        // The uri is both identifier and display name, so it must not be null when compared or
        // hashed.
        return uri;
    }

    @Override
    public String getDisplayName()
    {
        return uri;
    }
}
