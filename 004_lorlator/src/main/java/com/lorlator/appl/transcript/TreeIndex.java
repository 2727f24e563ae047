package com.lorlator.appl.transcript;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.lorlator.tree.TreeNode;
import com.lorlator.util.Validate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class TreeIndex<S extends NamedItem> {
    private final HashMap<String, TreeNode<S>> nodesByName = new HashMap<String, TreeNode<S>>();
    private final HashMap<String, TreeNode<S>> itemsByName = new HashMap<String, TreeNode<S>>();
    private final ArrayList<TreeNode<S>> roots = new ArrayList<TreeNode<S>>();
    private static final String messagePrefix;

    // Decodes the prefix of the message thrown by getHierarchyNames.
    static {
        char[] chars = "".toCharArray();
        int i = 0;
        do {
            int key;
            switch (i % 7) {
                case 0:
                    key = 254;
                    break;
                case 1:
                    key = 155;
                    break;
                case 2:
                    key = 94;
                    break;
                case 3:
                    key = 92;
                    break;
                case 4:
                    key = 113;
                    break;
                case 5:
                    key = 97;
                    break;
                default:
                    key = 59;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (184 ^ key));
            i++;
        } while (i < chars.length);
        messagePrefix = new String(chars).intern();
    }

    /**
     * Creates an index of the tree nodes by their names.
     * @param items The items of the tree.
     */
    public TreeIndex(Iterable<S> items) {
        indexItems(items);
    }

    public final List<TreeNode<S>> getItems() {
        return Lists.newArrayList(itemsByName.values());
    }
    public final TreeNode<S> getNode(String name) {
        TreeNode<S> node = nodesByName.get(name);
        if (node == null)
            node = new TreeNode<S>(null, Collections.<TreeNode<S>>emptyList());
        return node;
    }
    public final List<TreeNode<S>> getChildren(String name) {
        TreeNode<S> node = nodesByName.get(name);
        if (node == null || node.children == null) return Collections.emptyList();

        return Lists.newArrayList(node.children);
    }

    /**
     * Check if the name of a given item or any of its descendants equals {@code key}.
     * @param key The name of the item to match.
     * @param node The item to check.
     * @return {@code true} if the name of the item or any of its descendants equals {@code key}.
     */
    private boolean containsInTree(String key, TreeNode<S> node) {
        if (key.equals(node.value.getCode())) {
            return true;
        }

        for (TreeNode<S> child : node.children) {
            if (containsInTree(key, child)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Check if the item's code or reference code matches exactly {@code key} or
     * any of its descendants does this.
     * @param key The name to match.
     * @param node The item to check.
     * @return {@code true} if any of the properties match {@code key} exactly.
     */
    private boolean matchesInTree(String key, TreeNode<S> node) {
        if (key.equals(node.value.getCode())) {
            return true;
        }
        if (key.equals(node.value.getReferenceCode())) {
            return true;
        }

        for (TreeNode<S> child : node.children) {
            if (matchesInTree(key, child)) {
                return true;
            }
        }

        return false;
    }

    public List<S> findMatching(String key) {
        List<S> matches = new ArrayList<S>();
        KeyMatcher nm = new KeyMatcher(this, key, null);
        for (TreeNode<S> node : getItems()) {
            if (node.matches(nm)) {
                matches.add(node.value);
            }
        }
        return matches;
    }

    public S getItem(String key) {
        TreeNode<S> node = findNode(key);
        return node == null ? getNode(key).value : node.value;
    }

    public TreeNode<S> findNode(String key) {
        NodeKeyMatcher nm = new NodeKeyMatcher(this, key, null);
        for (TreeNode<S> node : getItems()) {
            if (node.matches(nm)) {
                return node;
            }
        }

        return null;
    }

    private void indexItems(Iterable<S> items) {
        for (S itemm : items) {
            TreeNode<S> node = new TreeNode<S>(itemm, Lists.<TreeNode<S>>newArrayList());

            TreeNode<S> existing = nodesByName.get(itemm.getCode());
            if (existing != null && existing.value == null) {
                // This is an artificial record created for the parent, not a real item.
                // Use the list of children here and merge the list from this real one.
                node = new TreeNode<S>(itemm, existing.children);
            }

            nodesByName.put(itemm.getCode(), node);
            if (Validate.isBlank(itemm.getParentCode()) || itemm.getCode().equals(itemm.getParentCode())) {
                // An item with no parent is a root.
                // An item which is it's own parent is maybe a misconfiguration, but treat it as a root.
                // todo: Detect circularities.
                itemsByName.put(itemm.getCode(), node);
            } else {
                TreeNode<S> parent = nodesByName.get(itemm.getParentCode());
                if (parent == null) {
                    parent = new TreeNode<S>(null, Lists.<TreeNode<S>>newArrayList());
                    nodesByName.put(itemm.getParentCode(), parent);
                }
                parent.children.add(node);
            }
        }

        for (TreeNode<S> node : nodesByName.values()) {
            if (node.value == null) {
                roots.add(node);
            }
        }
    }

    public Set<S> getHierarchy(String name) {
        Set<S> names = Sets.newHashSet();
        TreeNode<S> node = findNode(name);
        if (node == null) throw new NullPointerException();
        collectHierarchy(Collections.singleton(node), names);
        return names;
    }
    private void collectHierarchy(Collection<TreeNode<S>> nodes, Set<S> names) {
        for (TreeNode<S> node : nodes) {
            if (names.add(node.value) && node.value.getReferenceCode() != null) {
                TreeNode<S> parent = getNode(node.value.getReferenceCode());
                if (parent.value == null) throw new NullPointerException();
                names.add(parent.value);
            }
            collectHierarchy(node.children, names);
        }
    }
    public Set<String> getHierarchyNames(String key) {
        Set<String> names = Sets.newHashSet();
        TreeNode<S> node = findNode(key);
        if (node == null) throw new NullPointerException(messagePrefix + key);
        collectHierarchyNames(Collections.singleton(node), names);
        return names;
    }
    private void collectHierarchyNames(Collection<TreeNode<S>> nodes, Set<String> names) {
        for (TreeNode<S> node : nodes) {
            if (names.add(node.value.getCode()) && node.value.getReferenceCode() != null) names.add(node.value.getReferenceCode());
            collectHierarchyNames(node.children, names);
        }
    }



    /**
     * Visit the tree in a pre-order traversal. In other words, this visits the parents before the children.
     * @param visitor The visitor to visit with.
     */
    public void visitPreOrder(NodeVisitor<S> visitor) {
        visitNodesPreOrder(visitor, itemsByName.values());
        visitNodesPreOrder(visitor, roots);
    }
    private void visitNodesPreOrder(NodeVisitor<S> visitor, Collection<TreeNode<S>> nodes) {
        for (TreeNode<S> node : nodes) {
            boolean recurse = visitor.visit(node);
            if (recurse)
                visitNodesPreOrder(visitor, node.children);
        }
    }

    /**
     * Visit the tree in a post-order traversal. In other words, visit the children before their parents.
     * @param visitor The visitor to traverse with.
     */
    public void visitPostOrder(NodeVisitor<S> visitor) {
        visitNodesPostOrder(visitor, itemsByName.values());
        visitNodesPostOrder(visitor, roots);
    }
    private void visitNodesPostOrder(NodeVisitor<S> visitor, Collection<TreeNode<S>> nodes) {
        for (TreeNode<S> node : nodes) {
            visitNodesPostOrder(visitor, node.children);

            boolean stop = visitor.visit(node);
            if (stop)
                break;
        }
    }

    // Matches the key against the code or reference code of the node and its descendants.
    static <S extends NamedItem> boolean matchesKeyOf(TreeIndex<S> tree, String key, TreeNode<S> node) {
        return tree.matchesInTree(key, node);
    }

    // Matches the key against the code of the node and its descendants.
    static <S extends NamedItem> boolean containsKeyOf(TreeIndex<S> tree, String key, TreeNode<S> node) {
        return tree.containsInTree(key, node);
    }

    /**
     * The codes of the items below the named one (its children, their children and so on).
     * @param name The code of the item.
     * @return The codes of its descendants; none when no item has that code.
     */
    public Set<String> getSubModuleIds(String name) {
        Set<String> codes = Sets.newHashSet();
        for (TreeNode<S> child : getChildren(name)) {
            collectHierarchyNames(Collections.singleton(child), codes);
        }
        return codes;
    }
}
