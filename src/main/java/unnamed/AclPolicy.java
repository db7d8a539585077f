package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * An access control list: the owner and the grants.
 */
public class AclPolicy
{
    public CanonicalUser owner;

    /**
     * Starts empty; the owner is not added as a grant here.
     */
    public List grants = new ArrayList();

    public AclPolicy(CanonicalUser owner)
    {
        this.owner = owner;
    }
}
