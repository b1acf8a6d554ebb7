package gr.mivilin.pocketbizorderclasses.widgets.floatingwindow;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of the tree a {@link FloatingWindow} navigates: the title shown for it, the object it
 * stands for, its child nodes and, optionally, a key that identifies it (for example a category
 * outline), by which the window can open at it.
 */
public class FloatingWindowObject {

    private final String key;
    private final String title;
    private final Object object;
    private FloatingWindowObject parent;
    private final ArrayList<FloatingWindowObject> children = new ArrayList<FloatingWindowObject>();

    public FloatingWindowObject(String title, Object object) {
        this(title, object, null);
    }

    /**
     * @param key identifies the node for {@link FloatingWindow#setRootNode}
     */
    public FloatingWindowObject(String title, Object object, String key) {
        this.title = title;
        this.object = object;
        this.key = key;
    }

    /**
     * Appends a child node and makes this node its parent.
     */
    public void addChild(FloatingWindowObject child) {
        child.parent = this;
        children.add(child);
    }

    public String getTitle() {
        return title;
    }

    /**
     * @return the object the node stands for
     */
    public Object getObject() {
        return object;
    }

    /**
     * @return the parent node, or null for the root
     */
    public FloatingWindowObject getParent() {
        return parent;
    }

    public List<FloatingWindowObject> getChildren() {
        return children;
    }

    public boolean hasChildren() {
        return !children.isEmpty();
    }

    /**
     * @return the node with this key in the subtree of this node (this node included), or null
     */
    public FloatingWindowObject find(String key) {
        if (this.key != null && this.key.equals(key)) {
            return this;
        }
        for (FloatingWindowObject child : children) {
            FloatingWindowObject found = child.find(key);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
