/*
 * Backs a Swing table for editing access-control grants. loadPolicy turns an AclPolicy into one
 * row per grantee, each holding five permission flags. The model from createTableModel reads and
 * edits that same row list. getGrants and toAclString turn the edited rows back into a grant set
 * or a nine-character string. Rows 0 to 3 are the owner, authenticated users, all users and log
 * delivery. Other grantees follow in load or add order. Because the table model reads the live
 * list, changes from loadPolicy, addGrantee or removeRow show up in its later reads.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import resources.bundle.StringUtil;

public final class BucketAclModel implements TableModelSource {

    /**
     * Indexed by row number: entries 0 to 2 label the owner, authenticated and public rows in the
     * grantee column.
     */
    public static final String [] ownerLabels =
            new String [] { StringUtil.tran("Owner"),  StringUtil.tran("Authenticated"), StringUtil.tran("Public")};

    /**
     * The blank first entry heads the grantee column, and the other five head permission columns 1
     * to 5. Its length sets the table's column count, which is 6.
     */
    public static final String [] permissionLabels =
            new String [] { " ", StringUtil.tran("Full Control"), StringUtil.tran("Read"), StringUtil.tran("Write"), StringUtil.tran("Read ACP"), StringUtil.tran("Write ACP")};

    public AclPolicy policy;

    // 4 toplevel rows and others for groups + users
    private List rows = new ArrayList();

    /**
     * Set from the policy owner and shown in brackets after the owner label in row 0.
     */
    private String ownerId = null;

    public BucketAclModel(final AclPolicy policy) {
        loadPolicy(policy);
    }

    /** dummy no-arg constructor */
    public BucketAclModel() {

    }

    /**
     * Rebuilds every row from the policy. Each grant is merged into the first existing row whose
     * grantee is equal to it, or else gets a new row appended. A grantee with READ and WRITE
     * grants therefore ends up as one row with flags 1 and 2 set.
     */
    public final void loadPolicy(final AclPolicy policy) {
        this.policy = policy;

        // Clearing first keeps rows from an earlier policy from surviving a reload.
        rows.clear();

        ownerId = policy.owner.id;

        // The four fixed rows are added before any grant is read, so grants for these grantees
        // fill these rows rather than adding new ones.
        final Grantee owner = new CanonicalUser(policy.owner.displayName);
        rows.add(new AclRow(owner));
        rows.add(new AclRow(PredefinedGrantee.AUTHENTICATED_USERS));
        rows.add(new AclRow(PredefinedGrantee.ALL_USERS));
          rows.add(new AclRow(PredefinedGrantee.LOG_DELIVERY));

        for (Iterator it = policy.grants.iterator(); it.hasNext();) {
            final Grant grant = (Grant) it.next();
            final Grantee grantee = grant.grantee;


            boolean found = false;
            for (int j = 0; j < rows.size(); j++) {
                final AclRow candidate = (AclRow) rows.get(j);
                if (grantee.equals(candidate.grantee)) {
                    applyGrant(grant, candidate);
                    found = true;
                    break;
                }
            }

            if (!found) {
                final AclRow newRow = new AclRow(grantee);
                rows.add(newRow);
                applyGrant(grant, newRow);
            }
        }

    }

    /**
     * @return true if the grantee is not already an item in the list
     */
    public final boolean addGrantee(final Grantee h) {

        // Duplicate grantees are rejected, so each grantee has at most one row.
        for (int i = 0; i < rows.size(); i++) {
            final AclRow row = (AclRow) rows.get(i);
            if (h.equals(row.grantee)) return false;
        }
        final AclRow newRow = new AclRow(h);
        // A newly added grantee starts with only READ checked.
        newRow.permissions[1] = true;

        rows.add(newRow);

        return true;
    }

    public final boolean removeRow(int row) {
        // Rows 0 to 2 (owner, authenticated, public) and out-of-range indexes are refused with
        // false.
        if (row <= 2 || row >= rows.size()) return false;
        rows.remove(row);
        return true;
    }

    /**
     * Inverse of applyGrant. A row with flag 0 (full control) yields a single FULL_CONTROL grant
     * even if the other flags are set. Otherwise the row yields one grant per set flag. A row with
     * no flags yields nothing.
     */
    public final Set getGrants() {
        final Set grants = new HashSet();

        for (int i = 0; i < rows.size(); i++) {
            final AclRow row = (AclRow) rows.get(i);

            if (row.permissions[0]) {
                grants.add(new Grant (row.grantee, Permission.FULL_CONTROL));
            } else {

                if (row.permissions[1]) grants.add(new Grant (row.grantee, Permission.READ));
                if (row.permissions[2]) grants.add(new Grant (row.grantee, Permission.WRITE));
                if (row.permissions[3]) grants.add(new Grant (row.grantee, Permission.READ_ACP));
                if (row.permissions[4]) grants.add(new Grant (row.grantee, Permission.WRITE_ACP));
            }

        }
        return grants;
    }

    /**
     * Maps a permission onto the flag array: 0 is full control, 1 read, 2 write, 3 read ACP, 4
     * write ACP. FULL_CONTROL sets all five flags, and any other permission value is ignored.
     */
    private static void applyGrant(final Grant grant, final AclRow row) {
        if (Permission.READ.equals(grant.permission)) {
            row.permissions[1] = true;
        } else if (Permission.WRITE.equals(grant.permission)) {
            row.permissions[2] = true;
        } else if (Permission.READ_ACP.equals(grant.permission)) {
            row.permissions[3] = true;
        } else if (Permission.WRITE_ACP.equals(grant.permission)) {
            row.permissions[4] = true;
        } else if (Permission.FULL_CONTROL.equals(grant.permission)) {
            row.permissions[0] = true;
            row.permissions[1] = true;
            row.permissions[2] = true;
            row.permissions[3] = true;
            row.permissions[4] = true;
        }
    }

    // unix-style "rw-" triplets for owner, authenticated and public rows, padded to 9 chars
    public final String toAclString() {
        String ret = "";

        // Only the first three rows count. Owner read+write, authenticated read only and public
        // none gives "rw-" + "r--" + "---" = "rw-r-----". The third character of each triplet is
        // always "-".
        for (int i = 0; i < rows.size() && i < 3; i++) {
            final AclRow row;
            if ((row = (AclRow) rows.get(i)) != null) {
                ret += row.permissions[1] ? "r" : '-';
                ret += row.permissions[2] ? "w" : '-';
                ret += "-";
            } else {
                ret += "---";
            }
        }

        // Pads when fewer than three rows exist. An empty model, as left by the no-arg
        // constructor, yields "---------".
        if (ret.length() < 9) {
            for (int i = 9 - ret.length(); i > 0; i--) {
                ret += "-";
            }
        }
        return ret;
    }

    public final TableModel createTableModel() {
        return new DefaultTableModel() {

            @Override
            public final Class getColumnClass(final int columnIndex) {
                // Column 0 holds labels, and the other columns render as check boxes.
                return columnIndex == 0 ? String.class : Boolean.class;
            }

            @Override
            public final int getColumnCount() {
                return permissionLabels.length;
            }

            @Override
            public final int getRowCount() {
                return rows.size();
            }

            @Override
            public final String getColumnName(int column) {
                return permissionLabels[column];
            }

            @Override
            public final Object getValueAt(final int row, final int column) {
                if (column == 0) {

                    // Rows 0 to 2 take fixed labels. Later rows are labelled by grantee type, with
                    // log delivery checked first.
                    if (row == 0) {
                        return ownerLabels[0] + (ownerId == null ? "" : "(" + ownerId + ")");
                    } else if (row <= 2) {
                        return ownerLabels[row];
                    } else if (row < rows.size()) {
                        final AclRow a = (AclRow) rows.get(row);
                        if(PredefinedGrantee.LOG_DELIVERY.equals(a.grantee)) {
                            return StringUtil.tran("Log Delivery");
                        } else if(a.grantee instanceof GroupGrantee) {
                            return ((GroupGrantee) a.grantee).uri;
                        } else if(a.grantee instanceof CanonicalUser) {
                            return ((CanonicalUser) a.grantee).displayName;
                        } else {
                            return a.grantee.getDisplayName();
                        }
                    } else {
                        return null;
                    }

                } else {

                    if (row < rows.size()) {
                        AclRow r = (AclRow) rows.get(row);
                        // Column c shows flag c-1, so column 1 is full control and column 5 is
                        // write ACP.
                        return r != null ? new Boolean(r.permissions[column - 1]) : null;
                    } else {
                        return null;
                    }
                }

            }

            @Override
            public final boolean isCellEditable(final int row, final int column) {
                // The label column and the owner row are read-only, so the owner's flags change
                // only through loadPolicy.
                if (column == 0) return false;
                if (row == 0) return false;
                return true;
            }

            @Override
            public final void setValueAt(final Object aValue, final int row, final int column) {
                final boolean val = ((Boolean) aValue).booleanValue();
                if (row < rows.size()) {
                    final AclRow r = (AclRow) rows.get(row);

                    // Checking full control also checks the four others, but unchecking it leaves
                    // them as they are. Unchecking any single permission clears full control,
                    // which keeps getGrants from emitting FULL_CONTROL for a partial row.
                    switch (column - 1)  {
                        case 0 :
                            r.permissions[0] = val;
                            if (val) {
                                r.permissions[1] = true;
                                r.permissions[2] = true;
                                r.permissions[3] = true;
                                r.permissions[4] = true;
                            }
                           break;
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                            r.permissions[column - 1] = val;
                            if (!val) {
                                r.permissions[0] = false;
                            }
                            break;
                        default:
                            r.permissions[column - 1] = val;
                    }

                    // Notifies table listeners after every edit so the coupled check boxes refresh
                    // together.
                    fireTableChanged(null);
                }
            }

        };
    }


}
