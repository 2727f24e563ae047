/*
 * Guava predicate that accepts a name/endpoint pair when its first element equals the stored name,
 * ignoring case.
 */
package com.lorlator.core;

import com.google.common.base.Predicate;
import com.lorlator.util.Pair;

class PairNameMatcher implements Predicate<Pair<String, Endpoint>> {
    final String name;
    final ActionPageFactory owner;

    PairNameMatcher(ActionPageFactory owner, String name)
    {
        this.owner = owner;
        this.name = name;
    }
    @Override
    public final boolean apply(Pair<String, Endpoint> input)
    {
        // The endpoint is never inspected. A null first element throws NullPointerException, while
        // a null name just yields false.
        return input.first.equalsIgnoreCase(name);
    }
}
