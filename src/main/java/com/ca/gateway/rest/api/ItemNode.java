package com.ca.gateway.rest.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * A node of the gateway's folder tree: a folder, service or policy, with what it holds.
 */
public class ItemNode {

    private final String name;
    private final String id;
    private final String type;
    private final ItemNode parent;
    private final List<ItemNode> childItems = new ArrayList<>();

    /**
     * Makes the node of the item, a child of the parent if one is given.
     */
    public ItemNode(ItemReferenceType item, @Nullable ItemNode parent) {
        this.name = item.getName();
        this.id = item.getId();
        this.type = item.getType();
        this.parent = parent;
        // A node joins its parent's children as soon as it is built. Building the same item twice
        // adds it twice.
        if (parent != null) {
            parent.childItems.add(this);
        }
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    /**
     * Read-only view; children are added only by building nodes with this one as parent.
     */
    public List<ItemNode> getChildItems() {
        return Collections.unmodifiableList(childItems);
    }

    public boolean isLeaf() {
        return childItems.isEmpty();
    }

    /**
     * @return the names from below the tree's root down to this node
     */
    public String[] getNodePath() {
        final LinkedList<String> path = new LinkedList<>();
        // Stops at the node with no parent, so the root's name is left out. For root/A/B, node B
        // gives [A, B], and the root gives an empty array.
        for (ItemNode node = this; node.parent != null; node = node.parent) {
            path.addFirst(node.name);
        }
        return path.toArray(new String[0]);
    }

    /**
     * @return the nodes of the type that the path of names leads to from the tree's root
     */
    public static List<ItemNode> findNodeByPath(ItemNode tree, String[] path, String type) {
        // Siblings may share a name, so each step keeps every match. The type must match at every
        // step, not only the last. An empty path returns the tree itself, whatever its type.
        List<ItemNode> nodes = Collections.singletonList(tree);
        for (String name : path) {
            final List<ItemNode> next = new ArrayList<>();
            for (ItemNode node : nodes) {
                for (ItemNode child : node.childItems) {
                    if (child.name.equals(name) && child.type.equals(type)) {
                        next.add(child);
                    }
                }
            }
            nodes = next;
        }
        return nodes;
    }

    /**
     * @return the node of the tree with the id, or null
     */
    public static ItemNode getNodeById(ItemNode tree, String id) {
        // Depth-first in child order, and the first match wins. A node with a null id throws
        // NullPointerException.
        if (tree.id.equals(id)) {
            return tree;
        }
        for (ItemNode child : tree.childItems) {
            final ItemNode found = getNodeById(child, id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
