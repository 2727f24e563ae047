/*
 * Guava predicate that accepts a permission template whose id is in the given set. The set is held
 * by reference, so later changes to it change what passes.
 */
package com.lorlator.appl.permission;

import com.google.common.base.Predicate;
import com.lorlator.appl.permission.template.PermissionTemplate;

import java.util.Set;

final class TemplateIdPredicate implements Predicate<PermissionTemplate> {
    final Set ids;

    TemplateIdPredicate(Set ids) {
        this.ids = ids;
    }

    public boolean apply(PermissionTemplate temp) {
        return this.ids.contains(temp.getId());
    }
}
