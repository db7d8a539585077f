/*
 * Tests that BucketAclModel turns an ACL policy into an editable table and back into grants and an
 * ACL string.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.HashSet;

import javax.swing.table.TableModel;

import org.junit.Test;

public class BucketAclModelTest
{
    private static final CanonicalUser OWNER = new CanonicalUser("owner-id");

    /**
     * Gives the owner full control, all users READ, and a named user WRITE and READ_ACP, building
     * new objects on each call.
     */
    private static AclPolicy policy()
    {
        CanonicalUser user = new CanonicalUser("user-id");
        user.displayName = "Other User";
        AclPolicy policy = new AclPolicy(OWNER);
        policy.grants.add(new Grant(new CanonicalUser("owner-id"), Permission.FULL_CONTROL));
        policy.grants.add(new Grant(PredefinedGrantee.ALL_USERS, Permission.READ));
        policy.grants.add(new Grant(user, Permission.WRITE));
        policy.grants.add(new Grant(user, Permission.READ_ACP));
        return policy;
    }

    @Test
    public void policyShowsInTheTableAndComesBackAsGrants()
    {
        BucketAclModel model = new BucketAclModel(policy());
        TableModel table = model.createTableModel();

        assertEquals(5, table.getRowCount());
        assertEquals("Owner(owner-id)", table.getValueAt(0, 0));
        // The owner's FULL_CONTROL grant ticks each of the five permission columns.
        for (int col = 1; col <= 5; col++)
            assertEquals("owner flag " + col, Boolean.TRUE, table.getValueAt(0, col));
        // Row 2 column 2 holds the all-users READ grant; row 4 columns 3 and 4 hold the user's
        // WRITE and READ_ACP.
        assertEquals(Boolean.TRUE, table.getValueAt(2, 2));
        assertEquals(Boolean.FALSE, table.getValueAt(2, 3));
        assertEquals("Log Delivery", table.getValueAt(3, 0));
        assertEquals("Other User", table.getValueAt(4, 0));
        assertEquals(Boolean.TRUE, table.getValueAt(4, 3));
        assertEquals(Boolean.TRUE, table.getValueAt(4, 4));

        // A fresh policy() has new objects, so this passes only if grants compare equal by value.
        assertEquals(new HashSet(policy().grants), model.getGrants());
        assertEquals("rw----r--", model.toAclString());
    }

    @Test
    public void editingFollowsTheFullControlRules()
    {
        BucketAclModel model = new BucketAclModel(policy());
        TableModel table = model.createTableModel();

        // The owner's flags and row 4's name cell are read-only.
        assertFalse(table.isCellEditable(0, 1));
        assertFalse(table.isCellEditable(4, 0));
        assertTrue(table.isCellEditable(1, 1));

        // Ticking full control ticks all five columns; unticking column 3 then clears full control
        // but leaves column 2 ticked.
        table.setValueAt(Boolean.TRUE, 1, 1);
        for (int col = 1; col <= 5; col++)
            assertEquals(Boolean.TRUE, table.getValueAt(1, col));
        table.setValueAt(Boolean.FALSE, 1, 3);
        assertEquals("unticking a right clears full control", Boolean.FALSE, table.getValueAt(1, 1));
        assertEquals(Boolean.TRUE, table.getValueAt(1, 2));
        table.setValueAt(Boolean.FALSE, 1, 2);
        table.setValueAt(Boolean.FALSE, 1, 4);
        table.setValueAt(Boolean.FALSE, 1, 5);

        // With row 1 emptied and the all-users READ removed, only the owner's full control and the
        // user's two grants remain.
        table.setValueAt(Boolean.FALSE, 2, 2);
        assertEquals("rw-------", model.toAclString());
        assertEquals(new HashSet(Arrays.asList(new Grant(OWNER, Permission.FULL_CONTROL),
                new Grant(new CanonicalUser("user-id"), Permission.WRITE),
                new Grant(new CanonicalUser("user-id"), Permission.READ_ACP))), model.getGrants());
    }
}
