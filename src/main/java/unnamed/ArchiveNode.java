package unnamed;

/**
 * A .zip file: the file menus offer to extract it.
 */
public class ArchiveNode extends TreeNode
{
    protected ArchiveNode(String path, boolean remote)
    {
        // The remote flag is passed on as is; site nodes pass true.
        super(path, remote);
    }
}
