/*
 * Function holding a name and an index that reports whether a node's subtree has that name as name
 * or alias, through HierarchyIndex.nameOrAliasMatches.
 */
package com.lorlator.appl.transcript;

import com.google.common.base.Function;
import com.lorlator.tree.TreeNode;

final class NameOrAliasMatcher implements Function<TreeNode, Boolean> {

    private final String name;
    final HierarchyIndex owner;

    NameOrAliasMatcher(HierarchyIndex index, String name) {
        this.owner = index;
        this.name = name;
    }

    @Override
    public Boolean apply(TreeNode x) {
        return HierarchyIndex.nameOrAliasMatches(owner, this.name, x);
    }
}
