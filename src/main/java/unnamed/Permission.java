package unnamed;

/**
 * The five rights an S3 access control list grants.
 */
public enum Permission
{
    /**
     * The names match S3's permission values, spelled the same, READ_ACP included.
     */
    FULL_CONTROL, READ, WRITE, READ_ACP, WRITE_ACP
}
