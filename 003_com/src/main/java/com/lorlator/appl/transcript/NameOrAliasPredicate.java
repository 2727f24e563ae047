/*
 * Wraps an index and a name as a function telling whether a node's subtree holds the name as a
 * code or lookup key; the index's private search does the check.
 */
package com.lorlator.appl.transcript;

import com.google.common.base.Function;
import com.lorlator.tree.TreeNode;

final class NameOrAliasPredicate implements Function<TreeNode, Boolean>
{
    private final HierarchyIndex index;
    private final String name;
    
    private NameOrAliasPredicate(final HierarchyIndex index, final String name)
    {
        this.index = index;
        this.name = name;
    }
    
    /**
     * Package-visible entry point; the marker argument is ignored, and the index passes null.
     */
    NameOrAliasPredicate(final HierarchyIndex index, final String name, final ConstructorMarker marker)
    {
        this(index, name);
    }
    
    @Override
    public Boolean apply(final TreeNode node)
    {
        return HierarchyIndex.nameOrAliasMatches(index, name, node);
    }
}
