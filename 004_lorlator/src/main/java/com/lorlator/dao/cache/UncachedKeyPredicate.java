/*
 * Keeps the codes that are not exact, case-sensitive keys of the given map. BasePageLoader uses it
 * to choose which codes to read from the database.
 */
package com.lorlator.dao.cache;

import com.google.common.base.Predicate;

import java.util.Map;

class UncachedKeyPredicate implements Predicate<String> {
    final Map cachedPages;
    final BasePageLoader owner;
    UncachedKeyPredicate(BasePageLoader owner, Map cachedPages) {
        this.owner = owner;
        this.cachedPages = cachedPages;
    }
    @Override
    public boolean apply(String key) {
        return !this.cachedPages.containsKey(key);
    }
}
