package unnamed;

/**
 * One row of the ACL table: a grantee and its flags 0 Full Control, 1 Read, 2 Write, 3 Read ACP,
 * 4 Write ACP.
 */
public class AclRow
{
    public Grantee grantee;

    /**
     * Indexed by the flag numbers above; every flag starts false.
     */
    public boolean[] permissions = new boolean[5];

    public AclRow(Grantee grantee)
    {
        this.grantee = grantee;
    }
}
