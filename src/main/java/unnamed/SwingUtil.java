package unnamed;

import javax.swing.JTable;

/**
 * Small helpers for Swing components.
 */
public final class SwingUtil
{
    private SwingUtil()
    {
    }

    /**
     * Selects one row of a table and scrolls it into view.
     */
    public static void selectRow(JTable table, int row)
    {
        // row must be a valid index, or Swing throws IllegalArgumentException.
        table.setRowSelectionInterval(row, row);
        table.scrollRectToVisible(table.getCellRect(row, 0, true));
    }

    /**
     * A size in bytes as text: "512 B", "1.5 KB", "3.2 MB".
     */
    public static String formatSize(long size)
    {
        if (size < 1024)
            return size + " B"; //NOI18N

        // unit is the highest set bit divided by 10. For example, 1536 has bit 10, giving unit 1
        // and "1.5 KB"; 3355443 has bit 21, giving unit 2 and "3.2 MB". A negative size prints in
        // bytes.
        int unit = (63 - Long.numberOfLeadingZeros(size)) / 10;
        // The decimal separator follows the default locale.
        return String.format("%.1f %sB", size / Math.pow(1024, unit), "KMGTPE".charAt(unit - 1)); //NOI18N
    }
}
