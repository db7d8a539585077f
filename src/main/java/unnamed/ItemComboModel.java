/*
 * A Swing combo-box model that lists every node of a SiteTree and splices the chosen node's chain
 * of ancestors into that list, with an indentation depth for each entry. addItem rebuilds items
 * from source.nodes and inserts the missing ancestors after the nearest one already listed.
 * computeDepths then fills depths, and setSelectedItem passes the choice back to the tree. depths
 * stays null until addItem has run.
 */
package unnamed;

import java.util.Arrays;
import java.util.Vector;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ItemComboModel extends AbstractListModel implements ComboBoxModel
{
    private static Log log = LogFactory.getLog(ItemComboModel.class);
    
    public Vector items = new Vector();

    public int[] depths = null;
    
    public TreeNode selectedItem = null;
    
    public SiteTree source = null;

    public TreeNode[] allItems;
    
    /** Creates a new instance of ItemComboModel */
    public ItemComboModel(SiteTree source)
    {
        this.source = source;
        
        allItems = source.nodes;
       
        TreeNode node = this.source.currentNode;
                                                     
        if (node != null)
        {
            addItem(node);
        }
    }
    
    /**
     * Add item and its ancestor nodes into the combo box.
     * @param node 
     */
    public final void addItem(TreeNode node)
    {
        if (node == null)
        {
            return;
        }
        
        log.debug("Combobox add item: " + node.getDisplayName());
        
        this.items.clear();
        
        // items is reset to all tree nodes on each call, so splices from earlier calls do not pile
        // up.
        this.items.addAll(Arrays.asList(allItems));
        
        TreeNode theNode = node;

        Vector nodes = new Vector(10);

        // nodes ends up as the node itself, then its parent, and so on up to the root.
        do
        {
            nodes.addElement(theNode);

            theNode = theNode.getParentNode();
        }
        while (theNode != null);

        int index = 0;

        int count = nodes.size();

        for (int i = 0; i < count; i++)
        {
        	theNode = (TreeNode) nodes.get(i);
        	
            if (items.contains(theNode))
            {
                index = items.indexOf(theNode);

                for (int j = i - 1; j >= 0; j--)
                {
                    TreeNode t = (TreeNode) nodes.get(j);
                    
                    // With node C, parent B and grandparent A where A sits at index 5 (i=2), j=1
                    // puts B at 6 and j=0 puts C at 7, so the chain reads from root down. If no
                    // ancestor is listed, nothing is inserted.
                    items.insertElementAt(t, index + i - j);
                }
                
                break;
            }
        }

        computeDepths();
        
        setSelectedItem(node);
    }
    
    private void computeDepths()
    {
        depths = new int[items.size()];

        for (int i = 0; i < depths.length; i++)
        {
        	TreeNode node = (TreeNode) items.get(i);
        	
        	TreeNode parent = node.getParentNode();
                                                                 
            depths[i] = 0;

            if (parent == null)
            {
                continue;
            }

            // An entry is one level deeper than the nearest earlier entry equal to its parent. It
            // stays at 0 if that parent does not appear before it.
            for (int j = i - 1; j >= 0; j--)
            {
                TreeNode prevNode = (TreeNode) items.get(j);

                if (parent.equals(prevNode))
                {
                    depths[i] = depths[j] + 1;
                    break;
                }
            }
        }
    }
    
    public final int getDepth(int index)
    {
        // Returns 0 for indexes out of range, or when addItem has not yet computed depths.
        if ((depths != null) && (index >= 0) && (index < depths.length))
        {
            return depths[index];
        }
        else
        {
            return 0;
        }
    }
    
    public void setSelectedItem(Object anItem)
    {
        // Any argument that is not a TreeNode, null included, is ignored and the previous
        // selection is kept.
        if (anItem instanceof TreeNode) 
        {
            selectedItem = (TreeNode) anItem;
            
            source.setCurrentNode(selectedItem);
            
            // The -1, -1 range tells Swing listeners that the selection changed rather than
            // particular list entries.
            fireContentsChanged(this, -1, -1);
        }
    }
    
    public Object getSelectedItem()
    {
        return selectedItem;
    }

    public int getSize()
    {
        return items.size();
    }

    public Object getElementAt(int index)
    {
        return items.elementAt(index);
    }
}
