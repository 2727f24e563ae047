/*
 * Builds a forest from a flat sequence of items, hanging each item under the node for its master
 * code, then answers lookups and walks over it. The constructor does all indexing once, and every
 * later query reads the maps and list it fills. Items whose master code is blank or equals their
 * own code become primary entries, and listAll, findNode and the collect methods start from these.
 * A master code seen before its item gets a placeholder node with no item, which the item adopts
 * when it arrives.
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

public class HierarchyIndex<S extends Identifiable>
{
    /**
     * Every code and master code seen, mapped to its latest node; placeholders that are never
     * filled stay here with a null item.
     */
    private final HashMap<String, TreeNode<S>> nodesByName = new HashMap<>();
    /**
     * Nodes of items without a real master; lookups and both walks start from these.
     */
    private final HashMap<String, TreeNode<S>> primaryNodesByName = new HashMap<>();
    /**
     * Placeholders still lacking an item once indexing ends, filled by the last loop of index.
     */
    private final ArrayList<TreeNode<S>> rootNodes = new ArrayList<>();
    
    public HierarchyIndex(final Iterable<S> items)
    {
        index(items);
    }
    
    public final List<TreeNode<S>> listAll() {
        return Lists.newArrayList(primaryNodesByName.values());
    }
    
    /**
     * Never returns null: an unknown name yields a new node that is not stored, with a null item
     * and no children.
     */
    public final TreeNode<S> getNode(String name) {
        TreeNode<S> result = nodesByName.get(name);
        if (result == null) {
            result = new TreeNode<>(null, Collections.emptyList());
        }
        return result;
    }
    
    public final List<TreeNode<S>> getChildren(String name) {
        TreeNode<S> group = nodesByName.get(name);
        if (group == null || group.children == null)
            return Collections.emptyList();
        return Lists.newArrayList(group.children);
    }    
    
    private final boolean hasNameBelow(final String name, final TreeNode<S> node) {    
        if (name.equals(node.item.getCode()))
            return true;        
        for (TreeNode<S> child : node.children) {
            if (hasNameBelow(name, child))
                return true;
        }
        return false;
    }
    
    private final boolean hasNameOrAliasBelow(final String name, final TreeNode<S> node)
    {
        if (name.equals(node.item.getCode()))
            return true;
        if (name.equals(node.item.getLookupKey()))
            return true;
        for (TreeNode<S> child : node.children) {
            if (hasNameOrAliasBelow(name, child))
                return true;
        }
        return false;
    }
    
    /**
     * Keeps the item of each primary node whose subtree holds the name as a code or lookup key, so
     * a name found only on a grandchild yields the grandchild's primary ancestor.
     */
    public List<S> getAllByNameOrAlias(final String name) {
        @SuppressWarnings("TypeMayBeWeakened")
        final List<S> result = new ArrayList<>();
        final NameOrAliasPredicate predicate = new NameOrAliasPredicate(this, name, null);
        for (TreeNode<S> node : listAll()) {
            if (node.matches(predicate))
                result.add(node.item);
        }
        return result;
    }
        
    /**
     * findNode returns the primary ancestor whose subtree holds the name; otherwise this falls
     * back to the direct node, whose item is null for placeholders and unknown names.
     */
    public S getItem(String name) {
        TreeNode<S> node = findNode(name);
        if (node != null)
            return node.item;        
        return getNode(name).item;
    }    

    public TreeNode<S> findNode(final String name)
    {
        final NamePredicate predicate = new NamePredicate(this, name, null);
        final Iterable<TreeNode<S>> iterable = listAll();
        for (TreeNode<S> node : iterable) {
            if (node.matches(predicate))
                return node;
        }
        return null;
    }
    
    private void index(final Iterable<S> items)
    {
        for (S item : items) {
            
            TreeNode<S> newNode = new TreeNode<>(item, Lists.newArrayList());
            TreeNode<S> oldNode = nodesByName.get(item.getCode());
            
            // Adopting the placeholder's children keeps the links made by earlier items; a
            // repeated real code gets a fresh empty list instead.
            if (oldNode != null && oldNode.item == null) {
                // placeholder
                newNode = new TreeNode<>(item, oldNode.children);
            }
            
            nodesByName.put(item.getCode(), newNode);
            
            if (Validate.isBlank(item.getMasterCode()) ||
                item.getCode().equals(item.getMasterCode()))
            {
                primaryNodesByName.put(item.getCode(), newNode);
                continue;
            }
            
            // Example: B with master A, then A with none. B creates placeholder A holding B, and A
            // then replaces it and keeps B, so no root node remains.
            TreeNode<S> parentNode = nodesByName.get(item.getMasterCode());
            if (parentNode == null) {
                parentNode = new TreeNode<>(null, Lists.newArrayList());
                nodesByName.put(item.getMasterCode(), parentNode);
            }
            
            parentNode.children.add(newNode);
        }
        
        // This runs after all items, so only placeholders whose item never arrived become roots.
        for (TreeNode<S> node : nodesByName.values()) {
            if (node.item == null) {
                rootNodes.add(node);
            }
        }
    }
    
    public Set<S> collectItems(final String name) {
        final Set<S> result = Sets.newHashSet();
        // findNode yields the primary ancestor, so the set covers that whole subtree, not just the
        // named node.
        final TreeNode<S> rootNode = findNode(name);
        if (rootNode == null)
            throw new NullPointerException();
        collectItemsInto(Collections.singleton(rootNode), result);
        return result;
    }
    
    private void collectItemsInto(final Collection<TreeNode<S>> nodes, final Set<S> result)
    {
        for (TreeNode<S> node : nodes) {
            // Only a newly added item pulls in its alias, which must resolve to a node with an
            // item or this throws. The alias's own children are not walked, though the node's
            // children always are.
            if (result.add(node.item) && node.item.getLookupKey() != null) {
                final TreeNode<S> aliasNode = getNode(node.item.getLookupKey());
                if (aliasNode.item == null)
                    throw new NullPointerException();
                result.add(aliasNode.item);
            }
            collectItemsInto(node.children, result);
        }
    }
    
    public Set<String> collectNames(final String name) {
        final Set<String> result = Sets.newHashSet();
        final TreeNode<S> rootNode = findNode(name);
        if (rootNode == null)
            throw new NullPointerException(messagePrefix + name);
        collectNamesInto(Collections.singleton(rootNode), result);
        return result;
    }
    
    private void collectNamesInto(final Collection<TreeNode<S>> nodes, final Set<String> result)
    {
        for (TreeNode<S> node : nodes) {
            if (result.add(node.item.getCode()) &&
                node.item.getLookupKey() != null)
            {
                result.add(node.item.getLookupKey());
            }
            collectNamesInto(node.children, result);
        }
    }
    
    public void walkTopDown(NodeVisitor<S> visitor) {
        walkTopDownFrom(visitor, primaryNodesByName.values());
        walkTopDownFrom(visitor, rootNodes);
    }
    
    public void walkBottomUp(NodeVisitor<S> visitor) {
        walkBottomUpFrom(visitor, primaryNodesByName.values());
        walkBottomUpFrom(visitor, rootNodes);
    }
    
    private void walkTopDownFrom(NodeVisitor<S> visitor, Collection<TreeNode<S>> nodes)
    {
        // A false result skips this node's children but not its later siblings.
        for (TreeNode<S> node : nodes) {
            final boolean keepGoing = visitor.visit(node);
            if (keepGoing) {
                walkTopDownFrom(visitor, node.children);
            }
        }
    }
    
    private void walkBottomUpFrom(NodeVisitor<S> visitor, Collection<TreeNode<S>> nodes)
    {
        for (TreeNode<S> node : nodes) {
            // Children are visited before their parent; a stop inside them ends only that child
            // list, and the parent is still visited.
            walkBottomUpFrom(visitor, node.children);
            // a visitor returning true ends the walk over these siblings
            final boolean stop = visitor.visit(node);
            if (stop)
                break;
        }
    }
    
    // package access to the matchers for the predicate classes
    static boolean nameOrAliasMatches(final HierarchyIndex index, final String name, final TreeNode node)
    {
        return index.hasNameOrAliasBelow(name, node);
    }
    
    static boolean nameMatches(final HierarchyIndex index, final String name, final TreeNode node)
    {
        return index.hasNameBelow(name, node);
    }
    
    private static final String messagePrefix =
        "".intern();
}
