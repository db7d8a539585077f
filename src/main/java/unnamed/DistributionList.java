package unnamed;

import java.util.List;
import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

import resources.bundle.StringUtil;

/**
 * The distributions of the distributions window, a row each. Its changes may come from any thread;
 * they are made on the event thread.
 */
public final class DistributionList extends AbstractTableModel
{
    private static final String[] COLUMNS = { "Id", "Domain_Name", "Status", "CNAME", "Comments" }; //NOI18N

    /**
     * Written only inside change(), on the event thread, where the table model is also read.
     */
    private final Vector rows = new Vector();

    public Distribution get(int row)
    {
        return (Distribution) rows.get(row);
    }

    /**
     * Makes the change to the rows on the event thread, then shows them.
     */
    private void change(Runnable change)
    {
        // Each change is queued, so the call returns before the rows change. Changes run in the
        // order they were made.
        SwingUtilities.invokeLater(() -> {
            change.run();
            fireTableDataChanged();
        });
    }

    public void add(Distribution distribution)
    {
        change(() -> rows.add(distribution));
    }

    /**
     * Puts the new distribution in the old one's row, if it is still listed.
     */
    public void replace(Distribution old, Distribution distribution)
    {
        change(() -> {
            // Distribution keeps Object's equals, so only the same instance matches. If it is gone
            // by then, nothing changes.
            int row = rows.indexOf(old);
            if (row >= 0)
                rows.set(row, distribution);
        });
    }

    /**
     * Lists these distributions instead.
     */
    public void setDistributions(List distributions)
    {
        change(() -> {
            rows.clear();
            // The list is read when the change runs, not when setDistributions is called.
            rows.addAll(distributions);
        });
    }

    @Override
    public int getRowCount()
    {
        return rows.size();
    }

    @Override
    public int getColumnCount()
    {
        return COLUMNS.length;
    }

    @Override
    public String getColumnName(int column)
    {
        // Column names are translation keys.
        return StringUtil.tran(COLUMNS[column]);
    }

    @Override
    public Object getValueAt(int row, int column)
    {
        Distribution distribution = get(row);

        switch (column)
        {
            case 0:
                return distribution.id;
            case 1:
                return distribution.domainName;
            case 2:
                return distribution.status;
            case 3:
                return String.join(", ", distribution.aliases); //NOI18N
            // Column 4, and any column beyond it, shows the comment.
            default:
                return distribution.comment;
        }
    }
}
