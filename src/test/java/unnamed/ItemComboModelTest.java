package unnamed;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Test;

public class ItemComboModelTest
{
    @Test
    public void rootsWithTheCurrentFolderInsertedUnderItsRoot()
    {
        File base = new File(System.getProperty("java.io.tmpdir"), "combo");
        TreeNode first = TreeNode.fromFile(new File(base, "first"));
        TreeNode second = TreeNode.fromFile(new File(base, "second"));
        TreeNode leaf = TreeNode.fromFile(new File(base, "second/a/b"));
        SiteTree tree = new SiteTree(new TreeNode[] { first, second });
        tree.currentNode = leaf;

        ItemComboModel model = new ItemComboModel(tree);

        assertEquals(4, model.getSize());
        assertEquals(first, model.getElementAt(0));
        assertEquals(second, model.getElementAt(1));
        assertEquals("a", ((TreeNode) model.getElementAt(2)).getDisplayName());
        assertEquals(leaf, model.getElementAt(3));
        assertArrayEquals(new int[] { 0, 0, 1, 2 }, model.depths);
        assertEquals(leaf, model.getSelectedItem());

        model.setSelectedItem("not a node");
        assertEquals(leaf, tree.currentNode);
        model.setSelectedItem(model.getElementAt(2));
        assertEquals(model.getElementAt(2), tree.currentNode);

        model.addItem(first);
        assertEquals("earlier insertions are dropped", 2, model.getSize());
        assertEquals(0, model.getDepth(7));
    }
}
