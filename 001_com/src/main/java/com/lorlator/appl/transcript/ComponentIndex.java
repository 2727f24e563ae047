/*
 * Builds a forest of TreeNode objects from items that carry their own code and an optional parent
 * code, then answers lookups and walks over it. The constructor's single register pass fills three
 * structures: nameIndex maps each item code and each named parent code to a node; registeredIndex
 * keeps only root nodes; orphans keeps placeholder nodes whose item is null. The search methods
 * scan the roots and test whole subtrees by code or reference code. The ancestor methods gather
 * items or codes from a found root downward, and the visitors walk the roots and then the orphans.
 */
package com.lorlator.appl.transcript;

import com.google.common.base.Function;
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

/** A quick and dirty tree structure keyed off of the name field of Components */
public class ComponentIndex<S extends NamedItem> {
    /**
     * Maps a code to its node for each item and each named parent; a parent code that no item
     * carries maps to a placeholder whose itemIdParam is null.
     */
    private final HashMap<String, TreeNode<S>> nameIndex;
    private final HashMap<String, TreeNode<S>> registeredIndex = new HashMap<String, TreeNode<S>>();
    private final ArrayList<TreeNode<S>> orphans = new ArrayList<TreeNode<S>>();

    public ComponentIndex(Iterable<S> items) {
        nameIndex = new HashMap<String, TreeNode<S>>();
        register(items);
    }

    /**
     * Only root nodes are returned, copied into a new list, so changing the list does not change
     * the index.
     */
    public final List<TreeNode<S>> allNodes() {
        return Lists.newArrayList(registeredIndex.values());
    }

    public final TreeNode<S> getNode(String name) {
        final TreeNode<S> node = nameIndex.get(name);
        if (node != null) {
            return node;
        }
        // Unknown names yield an empty placeholder instead of null, so callers must check
        // itemIdParam rather than the node itself.
        return new TreeNode<S>(null, Collections.<TreeNode<S>>emptyList());
    }

    public final List<TreeNode<S>> getChildren(String name) {
        TreeNode<S> node = nameIndex.get(name);
        if ((node == null) || (node.children == null)) {
            return Collections.emptyList();
        }
        return Lists.newArrayList(node.children);
    }

    /**
     * Depth-first search of the subtree; name must be non-null because equals is called on it.
     */
    private final boolean hasNameInTree(String name, TreeNode<S> me) {
        if (name.equals(me.itemIdParam.getCode())) {
            return true;
        }
        for (TreeNode<S> child : me.children) {
            if (hasNameInTree(name, child)) {
                return true;
            }
        }
        return false;
    }

    private final boolean hasNameOrAliasInTree(String name, TreeNode<S> me) {
        if (name.equals(me.itemIdParam.getCode())) {
            return true;
        }
        if (name.equals(me.itemIdParam.getReferenceCode())) {
            return true;
        }
        for (TreeNode<S> child : me.children) {
            if (hasNameOrAliasInTree(name, child)) {
                return true;
            }
        }
        return false;
    }

    public List<S> findAll(String name) {
        final List<S> items = new ArrayList();
        // A root item is collected when the name occurs anywhere in its subtree, so the result
        // holds root items, not necessarily the item whose code matched.
        Function<TreeNode<S>, Boolean> matcher = node -> hasNameInTree(name, node);
        for (TreeNode<S> node : allNodes()) {
            if (node.matches(matcher)) {
                items.add(node.itemIdParam);
            }
        }
        return items;
    }

    public S getComponent(final String name) {
        // findNode returns the containing root, so for a child code this yields the root's item;
        // if no root tree matches, a code under an orphan placeholder still resolves through
        // nameIndex, and an unknown name gives null.
        TreeNode<S> namedNode = findNode(name);
        if (namedNode != null) {
            return namedNode.itemIdParam;
        }
        return getNode(name).itemIdParam;
    }

    public TreeNode<S> findNode(final String name) {
        Function<TreeNode<S>, Boolean> matcher = node -> hasNameOrAliasInTree(name, node);
        // Roots come from a HashMap, so when several trees match, the one returned depends on its
        // iteration order.
        for (TreeNode<S> node : allNodes()) {
            if (node.matches(matcher)) {
                return node;
            }
        }
        return null;
    }

    private void register(Iterable<S> items) {
        for (S item : items) {
            TreeNode<S> node = new TreeNode<S>(item, Lists.<TreeNode<S>>
                                               newArrayList());
            // A placeholder left by a child registered earlier is replaced but its children list
            // is kept; e.g. B(parent A) then A: B first goes into A's placeholder, then A's real
            // node takes over that list, so B ends up under A. An existing real node is not merged
            // this way.
            TreeNode<S> existingMe = nameIndex.get(item.getCode());
            if ((existingMe != null) && (existingMe.itemIdParam == null)) {
                node = new TreeNode<S>(item, existingMe.children);
            }

            // A repeated code overwrites the earlier node here, though the earlier node stays in
            // any parent's children list it was added to.
            nameIndex.put(item.getCode(), node);  // set or reset
            // register self as a child of parent
            if (!Validate.isBlank(item.getParentCode()) &&
                !item.getCode().equals(item.getParentCode())) {
                TreeNode<S> parent = nameIndex.get(item.getParentCode());
                if (parent == null) {
                    parent = new TreeNode<S>(null, Lists.<TreeNode<S>>newArrayList());
                    nameIndex.put(item.getParentCode(), parent);
                }
                parent.children.add(node);
            } else {
                // Reached when the parent code is blank or equals the item's own code.
                registeredIndex.put(item.getCode(), node);  // This is a root item
            }
        }
        // Find all "stray" children that had no parent item registered
        for (TreeNode<S> node : nameIndex.values()) {
            // Placeholders still empty after all items are in were named only as parents; they
            // become extra starting points for the visitors.
            if (node.itemIdParam == null) {
                orphans.add(node);
            }
        }
    }

    public Set<S> getAncestors(final String name) {
        Set<S> ancestorSet = Sets.newHashSet();
        TreeNode<S> startNode = findNode(name);
        // Unlike getAncestorNames, this throws without a message.
        if (startNode == null) throw new NullPointerException();
        collectAncestors(Collections.singleton(startNode), ancestorSet);
        return ancestorSet;
    }

    private void collectAncestors(Collection<TreeNode<S>> nodes, Set<S> ancestorSet) {
        for (TreeNode<S> node : nodes) {
            // Despite the name, the walk gathers the start root and every descendant, plus each
            // item named by a reference code; items already seen skip the reference lookup, but
            // their children are still walked.
            if (ancestorSet.add(node.itemIdParam)) {  // not yet seen, so add the aliased item
                if (node.itemIdParam.getReferenceCode() != null) {
                    // getNode never returns null, so a reference code with no registered item
                    // shows up as a null itemIdParam and is rejected here.
                    TreeNode<S> parent = getNode(node.itemIdParam.getReferenceCode());
                    if (parent.itemIdParam == null)
                        throw new NullPointerException();
                    ancestorSet.add(parent.itemIdParam);
                }
            }
            collectAncestors(node.children, ancestorSet);
        }
    }

    /**
     * Built once in the static block and prefixed to the requested name in the exception message
     * from getAncestorNames.
     */
    private static final String missingNodeMessage;

    static {
        // XOR-decode the message with a rolling seven-value key
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 7) {
                case 0:
                    key = 26;
                    break;
                case 1:
                    key = 67;
                    break;
                case 2:
                    key = 23;
                    break;
                case 3:
                    key = 215;
                    break;
                case 4:
                    key = 215;
                    break;
                case 5:
                    key = 88;
                    break;
                default:
                    key = 73;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (128 ^ key));
        }
        missingNodeMessage = new String(chars).intern();
    }

    public Set<String> getAncestorNames(final String name) {
        Set<String> ancestorSet = Sets.newHashSet();
        TreeNode<S> startNode = findNode(name);
        if (startNode == null) throw new NullPointerException(missingNodeMessage + name);
        collectAncestorNames(Collections.singleton(startNode), ancestorSet);
        return ancestorSet;
    }

    private void collectAncestorNames(Collection<TreeNode<S>> nodes, Set<String> ancestorSet) {
        for (TreeNode<S> node : nodes) {
            // Same walk as collectAncestors, but reference codes are added as strings without
            // checking that an item exists for them.
            if (ancestorSet.add(node.itemIdParam.getCode())) {  // not yet seen, so add alias
                if (node.itemIdParam.getReferenceCode() != null) {
                    ancestorSet.add(node.itemIdParam.getReferenceCode());
                }
            }
            collectAncestorNames(node.children, ancestorSet);
        }
    }

    public void visitDown(NodeVisitor<S> visitor) {
        // Root nodes first, then straggling leaf-nodes.
        visitDown(visitor, registeredIndex.values());
        // Orphans hold null items, so visitors must accept nodes whose itemIdParam is null.
        visitDown(visitor, orphans);
    }

    public void visitUp(NodeVisitor<S> visitor) {
        // leaf nodes first, then straggling root-nodes
        visitUp(visitor, registeredIndex.values());
        visitUp(visitor, orphans);
    }        

    private void visitDown(NodeVisitor<S> visitor, Collection<TreeNode<S>> nodes) {
        for (TreeNode<S> node : nodes) {
            // A true result means descend into this node's children; false skips that subtree, but
            // its siblings are still visited.
            if (visitor.visit(node)) {
                visitDown(visitor, node.children);
            }
        }
    }

    private void visitUp(NodeVisitor<S> visitor, Collection<TreeNode<S>> nodes) {
        // The following recursive call to visitUp must be made before visitor.visit(node)
        // so that the leaf node is visited before its parents.  If the call is made after
        // visitor.visit(node), then the parent node would be called before its children.
        for (TreeNode<S> node : nodes) {
            visitUp(visitor, node.children);
            // Here true stops only the remaining siblings in this list; e.g. for root R with
            // children A and B, if A returns true then B is skipped but R is still visited.
            if (visitor.visit(node)) {
                break;
            }
        }
    }
}
