package unnamed;

/**
 * The root nodes of a pane and the folder it shows.
 */
public class SiteTree
{
    /**
     * SiteQueue.navigate() reads nodes[0] as the site root. The array is kept as passed in, not
     * copied.
     */
    public TreeNode[] nodes;

    /**
     * The folder the pane shows, or null.
     */
    public TreeNode currentNode;

    public SiteTree(TreeNode[] nodes)
    {
        this.nodes = nodes;
    }

    public void setCurrentNode(TreeNode node)
    {
        this.currentNode = node;
    }
}
