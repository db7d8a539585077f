package unnamed;

import javax.swing.table.TableModel;

/**
 * Something that can be shown and edited in a table.
 */
public interface TableModelSource
{
    /**
     * Gives the model that a table shows and edits.
     */
    TableModel createTableModel();
}
