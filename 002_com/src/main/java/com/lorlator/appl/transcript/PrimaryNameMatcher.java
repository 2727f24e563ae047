/*
 * Function holding a name and an index that reports whether a node's subtree has that primary
 * name, through HierarchyIndex.nameMatches.
 */
package com.lorlator.appl.transcript;

import com.google.common.base.Function;
import com.lorlator.tree.ItemGroup;

final class PrimaryNameMatcher implements Function<ItemGroup<?>, Boolean> {

    private final String name;
    final HierarchyIndex owner;

    PrimaryNameMatcher(HierarchyIndex index, String string) {
        this.owner = index;
        this.name = string;
    }

    @Override
    public Boolean apply(ItemGroup<?> x) {
        return HierarchyIndex.nameMatches(owner, this.name, x);
    }
}
