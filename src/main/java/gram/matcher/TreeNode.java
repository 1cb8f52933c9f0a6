package gram.matcher;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A node of a tree, holding a value and its child nodes.
 */
public class TreeNode {
    private final Object value;
    private List children; // TreeNode, null for a leaf

    public TreeNode(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    /**
     * Add a node as the last child.
     */
    public void addChild(TreeNode child) {
        if (children == null)
            children = new ArrayList();
        children.add(child);
    }

    /**
     * Add nodes as the last children.
     */
    public void addChildren(List nodes) {
        for (Iterator i = nodes.iterator(); i.hasNext(); )
            addChild((TreeNode) i.next());
    }

    /**
     * @return the child nodes, or null for a leaf
     */
    public List getChildren() {
        return children;
    }

    public boolean isLeaf() {
        return children == null;
    }

    /**
     * @return the value, followed by the children in parentheses
     */
    public String toString() {
        if (children == null)
            return String.valueOf(value);
        StringBuffer sb = new StringBuffer(String.valueOf(value)).append('(');
        for (Iterator i = children.iterator(); i.hasNext(); )
            sb.append(i.next()).append(i.hasNext() ? ", " : ")");
        return sb.toString();
    }
}
