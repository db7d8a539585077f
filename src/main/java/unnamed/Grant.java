/*
 * Pairs a grantee with a permission as a value: two grants are equal when their grantees are equal
 * and their permissions are the same object.
 */
package unnamed;

import java.util.Objects;

/**
 * One right given to one grantee.
 */
public class Grant
{
    public Grantee grantee;

    public Permission permission;

    public Grant(Grantee grantee, Permission permission)
    {
        this.grantee = grantee;
        this.permission = permission;
    }

    @Override
    public boolean equals(Object o)
    {
        return o instanceof Grant && grantee.equals(((Grant) o).grantee) && permission == ((Grant) o).permission;
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(grantee, permission);
    }
}
