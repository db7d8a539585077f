package unnamed;

import java.io.File;

/**
 * A file or folder, on the local disk or on a server.
 */
public class TreeNode
{
    /**
     * True for a node on a server.
     */
    public boolean remote;

    /**
     * Full path of the node.
     */
    protected final String path;

    protected TreeNode(String path, boolean remote)
    {
        this.path = path;
        this.remote = remote;
    }

    public static TreeNode fromFile(File file)
    {
        return new TreeNode(file.getAbsolutePath(), false);
    }

    public String getPath()
    {
        return path;
    }

    public String getName()
    {
        return new File(path).getName();
    }

    /**
     * The name, or the whole path for a root.
     */
    public String getDisplayName()
    {
        String name = getName();
        return name.equals("") ? path : name; //NOI18N
    }

    /**
     * The folder that holds this node, or null at a root.
     */
    public TreeNode getParentNode()
    {
        File parent = new File(path).getParentFile();
        return parent == null ? null : fromFile(parent);
    }

    @Override
    public boolean equals(Object o)
    {
        return o != null && o.getClass() == getClass() && path.equals(((TreeNode) o).path);
    }

    @Override
    public int hashCode()
    {
        return path.hashCode();
    }

    @Override
    public String toString()
    {
        return getDisplayName();
    }
}
