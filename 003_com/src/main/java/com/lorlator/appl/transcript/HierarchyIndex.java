package com.lorlator.appl.transcript;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.lorlator.tree.ItemGroup;
import com.lorlator.util.Validate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class HierarchyIndex<S extends Identifiable>
{
    private final HashMap<String, ItemGroup<S>> nodesByName = new HashMap<>();
    private final HashMap<String, ItemGroup<S>> primaryNodesByName = new HashMap<>();
    private final ArrayList<ItemGroup<S>> rootNodes = new ArrayList<>();
    
    public HierarchyIndex(final Iterable<S> items)
    {
        index(items);
    }
    
    public final List<ItemGroup<S>> listAll() {
        return Lists.newArrayList(primaryNodesByName.values());
    }
    
    public final ItemGroup<S> getNode(String name) {
        ItemGroup<S> result = nodesByName.get(name);
        if (result == null) {
            result = new ItemGroup<>(null, Collections.emptyList());
        }
        return result;
    }
    
    public final List<ItemGroup<S>> getChildren(String name) {
        ItemGroup<S> group = nodesByName.get(name);
        if (group == null || group.children == null)
            return Collections.emptyList();
        return Lists.newArrayList(group.children);
    }    
    
    private final boolean hasNameBelow(final String name, final ItemGroup<S> node) {    
        if (name.equals(node.item.getName()))
            return true;        
        for (ItemGroup<S> child : node.children) {
            if (hasNameBelow(name, child))
                return true;
        }
        return false;
    }
    
    private final boolean hasNameOrAliasBelow(final String name, final ItemGroup<S> node)
    {
        if (name.equals(node.item.getName()))
            return true;
        if (name.equals(node.item.getAlias()))
            return true;
        for (ItemGroup<S> child : node.children) {
            if (hasNameOrAliasBelow(name, child))
                return true;
        }
        return false;
    }
    
    public List<S> getAllByNameOrAlias(final String name) {
        @SuppressWarnings("TypeMayBeWeakened")
        final List<S> result = new ArrayList<>();
        final NameOrAliasPredicate predicate = new NameOrAliasPredicate(this, name, null);
        for (ItemGroup<S> node : listAll()) {
            if (node.matches(predicate))
                result.add(node.item);
        }
        return result;
    }
        
    public S getItem(String name) {
        ItemGroup<S> node = findNode(name);
        if (node != null)
            return node.item;        
        return getNode(name).item;
    }    

    public ItemGroup<S> findNode(final String name)
    {
        final NamePredicate predicate = new NamePredicate(this, name, null);
        final Iterable<ItemGroup<S>> iterable = listAll();
        for (ItemGroup<S> node : iterable) {
            if (node.matches(predicate))
                return node;
        }
        return null;
    }
    
    private void index(final Iterable<S> items)
    {
        for (S item : items) {
            
            ItemGroup<S> newNode = new ItemGroup<>(item, Lists.newArrayList());
            ItemGroup<S> oldNode = nodesByName.get(item.getName());
            
            if (oldNode != null && oldNode.item == null) {
                // placeholder
                newNode = new ItemGroup<>(item, oldNode.children);
            }
            
            nodesByName.put(item.getName(), newNode);
            
            if (Validate.isBlank(item.getParentName()) ||
                item.getName().equals(item.getParentName()))
            {
                primaryNodesByName.put(item.getName(), newNode);
                continue;
            }
            
            ItemGroup<S> parentNode = nodesByName.get(item.getParentName());
            if (parentNode == null) {
                parentNode = new ItemGroup<>(null, Lists.newArrayList());
                nodesByName.put(item.getParentName(), parentNode);
            }
            
            parentNode.children.add(newNode);
        }
        
        for (ItemGroup<S> node : nodesByName.values()) {
            if (node.item == null) {
                rootNodes.add(node);
            }
        }
    }
    
    public Set<S> collectItems(final String name) {
        final Set<S> result = Sets.newHashSet();
        final ItemGroup<S> rootNode = findNode(name);
        if (rootNode == null)
            throw new NullPointerException();
        collectItemsInto(Collections.singleton(rootNode), result);
        return result;
    }
    
    private void collectItemsInto(final Collection<ItemGroup<S>> nodes, final Set<S> result)
    {
        for (ItemGroup<S> node : nodes) {
            if (result.add(node.item) && node.item.getAlias() != null) {
                final ItemGroup<S> aliasNode = getNode(node.item.getAlias());
                if (aliasNode.item == null)
                    throw new NullPointerException();
                result.add(aliasNode.item);
            }
            collectItemsInto(node.children, result);
        }
    }
    
    public Set<String> collectNames(final String name) {
        final Set<String> result = Sets.newHashSet();
        final ItemGroup<S> rootNode = findNode(name);
        if (rootNode == null)
            throw new NullPointerException(messagePrefix + name);
        collectNamesInto(Collections.singleton(rootNode), result);
        return result;
    }
    
    private void collectNamesInto(final Collection<ItemGroup<S>> nodes, final Set<String> result)
    {
        for (ItemGroup<S> node : nodes) {
            if (result.add(node.item.getName()) &&
                node.item.getAlias() != null)
            {
                result.add(node.item.getAlias());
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
    
    private void walkTopDownFrom(NodeVisitor<S> visitor, Collection<ItemGroup<S>> nodes)
    {
        for (ItemGroup<S> node : nodes) {
            final boolean keepGoing = visitor.visit(node);
            if (keepGoing) {
                walkTopDownFrom(visitor, node.children);
            }
        }
    }
    
    private void walkBottomUpFrom(NodeVisitor<S> visitor, Collection<ItemGroup<S>> nodes)
    {
        for (ItemGroup<S> node : nodes) {
            walkBottomUpFrom(visitor, node.children);
            // a visitor returning true ends the walk over these siblings
            final boolean stop = visitor.visit(node);
            if (stop)
                break;
        }
    }
    
    // package access to the matchers for the predicate classes
    static boolean nameOrAliasMatches(final HierarchyIndex index, final String name, final ItemGroup node)
    {
        return index.hasNameOrAliasBelow(name, node);
    }
    
    static boolean nameMatches(final HierarchyIndex index, final String name, final ItemGroup node)
    {
        return index.hasNameBelow(name, node);
    }
    
    private static final String messagePrefix =
        "".intern();
}
