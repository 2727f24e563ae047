/*
 * Decides whether a category passes by checking if its component key is in the set supplied at
 * construction.
 */
package com.lorlator.appl.aq.filter;

import com.lorlator.appl.reminder.Category;
import com.lorlator.tx.comp.ComponentKeys;
import com.lorlator.util.Mapper;

import java.util.Set;

class ContainsFilter implements Mapper<Category, Boolean> {

    final Set allowed;
    final Owner owner;

    ContainsFilter(Owner owner, Set allowed) {
        this.owner = owner;
        this.allowed = allowed;
    }

    @Override
    public final Boolean apply(Category category) {
        // The answer depends only on the key from ComponentKeys.keyOf, so categories that share a
        // key always get the same result.
        return allowed.contains(ComponentKeys.keyOf(category));
    }
}
