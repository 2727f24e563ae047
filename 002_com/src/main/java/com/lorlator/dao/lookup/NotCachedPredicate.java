/*
 * Keeps names that have no key in the given map, selecting course codes still to be loaded after
 * the cache lookup; the check is exact, with no case folding.
 */
package com.lorlator.dao.lookup;

import com.google.common.base.Predicate;

import java.util.Map;

class NotCachedPredicate implements Predicate<String> {
    final Map cached;
    final BatchLookupService owner;

    NotCachedPredicate(BatchLookupService owner, Map cached) {
         this.owner = owner;
         this.cached = cached;
    }

    @Override
    public boolean apply(final String input) {
        return !cached.containsKey(input);
    }
}
