/*
 * Grantee known by a canonical id; its display name starts as that id and may be changed later
 * through the public field.
 */
package unnamed;

/**
 * A user known by its canonical id.
 */
public class CanonicalUser extends Grantee
{
    public String id;

    public String displayName;

    public CanonicalUser(String id)
    {
        this.id = id;
        this.displayName = id;
    }

    @Override
    protected String getIdentifier()
    {
        return id;
    }

    @Override
    public String getDisplayName()
    {
        return displayName;
    }
}
