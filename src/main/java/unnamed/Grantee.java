package unnamed;

/**
 * Who a grant is for: a user or a group. Two grantees are equal when they name the same one.
 */
public abstract class Grantee
{
    /**
     * What identifies the grantee: a canonical user id or a group uri.
     */
    protected abstract String getIdentifier();

    public abstract String getDisplayName();

    @Override
    public boolean equals(Object o)
    {
        // The exact class must match, so a user and a group with the same identifier differ.
        return o != null && o.getClass() == getClass() && getIdentifier().equals(((Grantee) o).getIdentifier());
    }

    @Override
    public int hashCode()
    {
        return getIdentifier().hashCode();
    }
}
