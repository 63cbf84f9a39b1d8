package io.rendazo.sync;

import io.rendazo.spi.BeaconMarker;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Represents a node in the MQTT topic data tree.
 * These nodes represent values that are associated with an object that
 * is being modified.
 */
public final class TopicNode implements BeaconMarker {

    /** List of change listeners being tracked by the tree node. */
    private List<Object> listeners = null;

    /** Parent for the given heirarchy node. */
    private final TopicNode parent;

    /** Name of the node currently being traversed. */
    private final String name;

    /** Child mappings for the {@link TopicNode}. */
    Map<String, BeaconMarker> children = null;

    /** Value identified for this node. */
    private String value = null;

    /**
     * Constructs a default {@link TopicNode} object.  This node contains
     * a name (path) and a value.
     */
    public TopicNode(TopicNode parent, String name) {
        // The root has a null parent and a null name. Each other node keeps a fixed link to its
        // parent for pruning and toString.
        this.parent = parent;
        this.name = name;
    }

    /** Clears the value and children without unlinking the node. */
    private void clearSubtree() {

        // First clear the value on the node.
        setValue(null);

        // Then, remove all children so that the entire node is wiped.
        clearChildren();
    }

    /**
     * Clears out all of the currently active children for the current
     * topic node.  Each child subtree is cleared recursively and the child
     * map is then dropped.
     */
    private void clearChildren() {
        // Each child's subtree is emptied recursively before the map is dropped.
        if (children != null) {
            for (BeaconMarker child : children.values()) {
                ((TopicNode)child).clearSubtree();
            }
            // A null map, not an empty one, means "no children"; getChild, clear and the topic
            // handler rely on that.
            children = null;
        }
    }

    /** Removes the current node and its children from the heirarchy. */
    public final void clear() {
        clearSubtree();
        // After emptying this node, it is unlinked and every ancestor left without children is
        // unlinked too. For example, if a/b holds only c, clearing c removes c, then b from a, and
        // so on upward.
        if (parent != null) {
            TopicNode parent = this.parent;
            String name = this.name;
            while (parent.children != null) {

                // Remove the child from its parent.
                if (parent.children.remove(name) != null && parent.listeners != null) {
                    for (Object listener : parent.listeners) {}
                }

                // If the parent has children , then we stop traversation,
                // otherwise, the child map is set to null, and we go ahead and
                // traverse up the tree to the next parent.
                if (parent.children.size() != 0) {
                    // Stops at the first ancestor that still has other children.
                    break;
                }
                parent.children = null;
                if (parent.parent == null) {
                    // The root is never unlinked; it only ends up with a null child map.
                    break;
                }
                name = parent.name;
                parent = parent.parent;
            }
        }
    }

    /**
     * Sets the given value on the current node.  Setting a non-null value
     * drops the node's children.  Nothing happens if both the old and the
     * new value are null.
     */
    public final void setValue(String value) {
        // Setting null on a node without a value is a no-op, so listeners are not notified.
        if (value != null || this.value != null) {
            this.value = value;
            if (value != null) {
                clearChildren();
            }
            if (listeners != null) {
                for (Object listener : listeners) {}
            }
        }
    }

    /** Adds a node as a child of the given beacon topic node, clearing its value. */
    public final void addChild(String childName, TopicNode child) {
        // Adding a child drops this node's value, keeping value and children exclusive.
        setValue(null);
        if (children == null) {
            children = new HashMap<>();
        }
        // put returns null only for a new name. An existing child with the same name is replaced
        // without being cleared.
        if (children.put(childName, child) == null && listeners != null) {
            for (Object listener : listeners) {}
        }
    }

    /** Returns the child node for the given name. */
    public final BeaconMarker getChild(String child) {
        return children == null ? null : children.get(child);
    }

    /** Returns a string representation of the beacon node.*/
    @Override
    public final String toString() {

        // Iterate through the hierarchy and build up the string
        // representation of the path.
        TopicNode p = parent;
        // Ancestors are prepended from nearest to root. For root -> "a" -> "b", node b gives "/a/"
        // from the ancestors plus "b", so "/a/b". The root alone prints "/". Children follow on
        // their own lines.
        StringBuilder sb = new StringBuilder();
        for (; p != null; p = p.parent) {
            sb.insert(0, "/");

            // The root node has no name.
            if (p.name != null) {
                sb.insert(0, p.name);
            }
        }

        // Only non-root nodes have a name.  For the root node, we just
        // append a '/'.
        if (parent != null) {
            sb.append(name);
        } else {
            sb.append("/");
        }
        if (value != null) {
            sb.append(" = ").append(value);
        } else if (children != null) {
            for (BeaconMarker child : children.values()) {
                sb.append("\n").append(child);
            }
        }
        return sb.toString();
    }
}
