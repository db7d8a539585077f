package unnamed;

import javax.swing.Icon;
import javax.swing.UIManager;

/**
 * Icons of sites, files and folders, from the look and feel.
 */
public class IconProvider
{
    /**
     * Returns null, as do the other methods here, when the look and feel has no icon under the
     * key.
     */
    public Icon getIcon(Site site)
    {
        return UIManager.getIcon("FileView.computerIcon"); //NOI18N
    }

    /**
     * A folder on a site.
     */
    public Icon getRemoteIcon()
    {
        return UIManager.getIcon("FileView.hardDriveIcon"); //NOI18N
    }

    /**
     * node must not be null; only isDirectory picks between the two icons.
     */
    public Icon getIcon(TreeNode node)
    {
        return UIManager.getIcon(node.isDirectory() ? "FileView.directoryIcon" : "FileView.fileIcon"); //NOI18N
    }
}
