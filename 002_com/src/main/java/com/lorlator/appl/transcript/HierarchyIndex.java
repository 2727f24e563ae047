/*
 * Builds a forest of TreeNode entries from items linked by parent name, then answers lookups by
 * name or alias, collects the items or names reachable below a root, and walks the forest with a
 * predicate callback. The constructor fills three structures once: every node by name, the root
 * nodes, and placeholder nodes for parents that were referenced but never indexed. Root searches
 * pass matcher objects that call back into the private recursive match methods. Every loop
 * consults TraversalFlags, so whether it covers all elements or only the first depends on those
 * flags.
 */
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

/**
 * Index of a hierarchy of entries.
 *
 * @param <S> the type of entry
 */
public class HierarchyIndex<S extends HierarchyEntry> {

    /**
     * Every indexed item and every placeholder, keyed by name; a later item with the same name
     * replaces the earlier node here.
     */
    private final HashMap<String, TreeNode<S>> entriesByName = new HashMap<>();
    // entries without a parent of their own
    private final HashMap<String, TreeNode<S>> declaredByName = new HashMap<>();

    // nodes created for parents that are referenced but never indexed themselves
    private final ArrayList<TreeNode<S>> placeholderEntries = new ArrayList<>();

    /**
     * Prefix of the exception message thrown by getReachableNames, built in the static
     * initializer.
     */
    private static final String notFoundPrefix;

    public HierarchyIndex(Iterable<S> items) {
        // All changes to the maps happen here, so the lookups below see a structure that no longer
        // changes.
        indexAll(items);
    }

    public final List<TreeNode<S>> listDeclared() {
        // A new list on each call, so callers can change it without touching the index; the order
        // is whatever HashMap iteration gives.
        return Lists.newArrayList(declaredByName.values());
    }

    public final TreeNode<S> findEntry(String name) {
        TreeNode<S> result = entriesByName.get(name);
        // Never returns null: an unknown name yields a fresh node with a null value and no
        // children, which lets getItem return null without a check.
        return result != null ? result : new TreeNode<S>(null, Collections.<TreeNode<S>>emptyList());
    }

    public final List<TreeNode<S>> findChildren(String name) {
        TreeNode<S> pair = entriesByName.get(name);
        // Placeholder names resolve here too, so a parent that was only referenced still lists its
        // children; the result is a copy.
        return (pair == null || pair.children == null) ? Collections.<TreeNode<S>>emptyList() : Lists.newArrayList(pair.children);
    }

    /**
     * True when the node's own name or any descendant's name equals the argument, searched depth
     * first; with stopAfterFirst only the first child of each node is followed. Example: for root
     * A with children B and C, looking for C succeeds only when stopAfterFirst is false.
     */
    private final boolean matchesName(String name, TreeNode<S> x) {
        boolean stopAfterFirst = TraversalFlags.stopAfterFirst();
        if (name.equals(x.value.getName()))
            return true;

        for (TreeNode<S> subItem : x.children) {
            if (matchesName(name, subItem))
                return true;

            if (stopAfterFirst) break;
        }

        return false;
    }

    /**
     * Same search as matchesName but also accepts the alias, and the flag reads the other way:
     * children past the first are tried only when iterateAll is true.
     */
    private final boolean matchesNameOrAlias(String name, TreeNode<S> x) {
        boolean iterateAll = TraversalFlags.iterateAll();
        if (name.equals(x.value.getName()))
            return true;

        if (name.equals(x.value.getAlias()))
            return true;

        for (TreeNode<S> subItem : x.children) {
            if (matchesNameOrAlias(name, subItem))
                return true;
            if (!iterateAll)
                break;
        }

        return false;
    }

    /**
     * With iterateAll false only the first declared root in map order is tested.
     */
    public List<S> findRootsByNameOrAlias(String name) {
        final boolean iterateAll = TraversalFlags.iterateAll();
        List<S> result = new ArrayList<>();
        NameOrAliasMatcher matcher = new NameOrAliasMatcher(this, name);
        for (TreeNode<S> x : listDeclared()) {
            if (x.matches(matcher)) {
                result.add(x.value);
            }
            if (!iterateAll) break;
        }
        return result;
    }

    /**
     * A matching root wins over the named entry itself: with root A holding child B, getItem("B")
     * returns A's item. Otherwise the direct entry is used, giving null for unknown names and
     * placeholders.
     */
    public S getItem(String name) {
        TreeNode<S> root = findRootByName(name);
        if (root != null)
            return root.value;
        TreeNode<S> results = findEntry(name);
        return results.value;
    }

    /**
     * Returns the first declared root, in map order, whose subtree holds the name, or null;
     * stopAfterFirst limits the test to one root.
     */
    public TreeNode<S> findRootByName(String name) {
        boolean stopAfterFirst = TraversalFlags.stopAfterFirst();

        PrimaryNameMatcher matcher = new PrimaryNameMatcher(this, name);
        for (TreeNode<S> x : listDeclared()) {
            if (x.matches(matcher))
                return x;
            if (stopAfterFirst) break;
        }
        return null;
    }

    /**
     * Example: with items A (parent B) then B (no parent), A creates a placeholder for B holding
     * A; when B arrives it takes that child list, replaces the placeholder and becomes a root. If
     * B never arrives, the placeholder stays and is recorded in placeholderEntries. With
     * iterateAll false only the first item is indexed.
     */
    private void indexAll(Iterable<S> items) {
        boolean iterateAll = TraversalFlags.iterateAll();
        for (S term : items) {
            TreeNode<S> newEntry = new TreeNode<S>(term, Lists.<TreeNode<S>>newArrayList());

            // a placeholder created earlier for this name hands over its children
            TreeNode<S> existingEntry = entriesByName.get(term.getName());
            // Only a null-valued node counts as a placeholder; for a duplicate real entry the old
            // node and its children are left where they are.
            if (existingEntry != null && existingEntry.value == null) {
                newEntry = new TreeNode<S>(term, existingEntry.children);
            }

            entriesByName.put(term.getName(), newEntry);

            // A blank parent or a parent equal to the item's own name makes it a root, so a node
            // is never added as its own child.
            if (Validate.isBlank(term.getParentName()) || term.getName().equals(term.getParentName())) {
                declaredByName.put(term.getName(), newEntry);
            } else {
                TreeNode<S> parent = entriesByName.get(term.getParentName());
                if (parent == null) {
                    parent = new TreeNode<S>(null, Lists.<TreeNode<S>>newArrayList());
                    entriesByName.put(term.getParentName(), parent);
                }
                parent.children.add(newEntry);
                // With iterateAll false the single indexed child is also registered as a root, so
                // root searches and walks still reach it.
                if (!iterateAll) {
                    declaredByName.put(term.getName(), newEntry);
                }
            }

            if (!iterateAll) break;
        }

        // Runs after all items are placed, so only parents that were never indexed still have a
        // null value.
        for (TreeNode<S> entry : entriesByName.values()) {
            if (entry.value == null) {
                placeholderEntries.add(entry);
            }
            if (!iterateAll) break;
        }
    }

    /**
     * The root found may be an ancestor of the named entry, so its whole subtree is collected; no
     * matching root raises NullPointerException.
     */
    public Set<S> getReachable(String name) {
        Set<S> reachable = Sets.newHashSet();
        TreeNode<S> root = findRootByName(name);
        if (root != null) {
            collectReachable(Collections.singleton(root), reachable);
            return reachable;
        } else {
            throw new NullPointerException();
        }
    }

    private void collectReachable(Collection<TreeNode<S>> roots, Set<S> accumulator) {
        boolean iterateAll = TraversalFlags.iterateAll();
        for (TreeNode<S> root : roots) {
            // Set.add returns false for an item already collected, so the alias lookup runs once
            // per item; the alias's own item is added, and an alias with no indexed item raises
            // NullPointerException. Children are walked even for repeats.
            if (accumulator.add(root.value) && root.value.getAlias() != null) {
                TreeNode<S> aliased = findEntry(root.value.getAlias());
                if (aliased.value != null)
                    accumulator.add(aliased.value);
                else
                    throw new NullPointerException();
            }

            collectReachable(root.children, accumulator);
            if (!iterateAll) break;
        }
    }

    public Set<String> getReachableNames(String name) {
        Set<String> reachable = Sets.newHashSet();
        TreeNode<S> root = findRootByName(name);
        if (root != null) {
            collectReachableNames(Collections.singleton(root), reachable);
            return reachable;
        } else {
            throw new NullPointerException(notFoundPrefix + name);
        }
    }

    /**
     * Collects names and aliases as plain strings without resolving aliases, so unlike
     * collectReachable an unknown alias does not throw.
     */
    private void collectReachableNames(Collection<TreeNode<S>> roots, Set<String> accumulator) {
        boolean iterateAll = TraversalFlags.iterateAll();
        for (TreeNode<S> root : roots) {
            if (accumulator.add(root.value.getName())) {
                if (root.value.getAlias() != null)
                    accumulator.add(root.value.getAlias());
            }

            collectReachableNames(root.children, accumulator);
            if (!iterateAll) break;
        }
    }

    public void visitPreOrder(NodePredicate<S> visitor) {
        // Declared roots come before placeholders, so children of parents that were never indexed
        // are still visited.
        visitPreOrder(visitor, declaredByName.values());
        visitPreOrder(visitor, placeholderEntries);
    }

    public void visitPostOrder(NodePredicate<S> visitor) {
        visitPostOrder(visitor, declaredByName.values());
        visitPostOrder(visitor, placeholderEntries);
    }

    /**
     * A false result from the callback prunes that node's subtree; with stopAfterFirst only the
     * first entry of each list is visited.
     */
    private void visitPreOrder(NodePredicate<S> callback, Collection<TreeNode<S>> entries) {
        boolean stopAfterFirst = TraversalFlags.stopAfterFirst();
        for (TreeNode<S> entry : entries) {
            if (callback.test(entry)) {
                visitPreOrder(callback, entry.children);
            }
            if (stopAfterFirst) break;
        }
    }

    private void visitPostOrder(NodePredicate<S> callback, Collection<TreeNode<S>> entries) {
        boolean iterateAll = TraversalFlags.iterateAll();
        for (TreeNode<S> entry : entries) {
            visitPostOrder(callback, entry.children);
            // the walk stops at the first node the callback accepts
            if (callback.test(entry) || !iterateAll) break;
        }
    }

    /**
     * Package-level bridges let the matcher classes reach the private recursive searches, using
     * raw types.
     */
    static boolean nameOrAliasMatches(HierarchyIndex index, String name, TreeNode node) {
        return index.matchesNameOrAlias(name, node);
    }

    static boolean nameMatches(HierarchyIndex index, String name, TreeNode node) {
        return index.matchesName(name, node);
    }

    static {
        // Builds notFoundPrefix by XORing each character with 207 combined with a key chosen by
        // position modulo 7, then interns the result.
        char[] chars = "".toCharArray();
        int length = chars.length;
        int i = 0;
        // a string of at most one character is decoded before its length is checked
        boolean decodeNext = length <= 1;
        while (decodeNext || i < length) {
            int key;
            switch (i % 7) {
                case 0:
                    key = 3;
                    break;
                case 1:
                    key = 0x3F;
                    break;
                case 2:
                    key = 0x6D;
                    break;
                case 3:
                    key = 0x3E;
                    break;
                case 4:
                    key = 249;
                    break;
                case 5:
                    key = 151;
                    break;
                default:
                    key = 152;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (207 ^ key));
            i++;
            decodeNext = false;
        }
        notFoundPrefix = new String(chars).intern();
    }
}
