/*
 * Guava predicate that matches a string pair when its first element equals orgKey and its second
 * equals groupKey. ReviewAccessChecker runs it over the reviewer pairs.
 */
package com.lorlator.appl.review;

import com.google.common.base.Predicate;
import com.lorlator.util.Pair;

class PairMatchPredicate implements Predicate<Pair<String, String>> {

    final String firstValue;
    final String secondValue;
    final ReviewAccessChecker owner;

    PairMatchPredicate(ReviewAccessChecker owner, String orgKey, String groupKey) {
        this.owner = owner;
        this.firstValue = orgKey;
        this.secondValue = groupKey;
    }

    @Override
    public boolean apply(Pair<String, String> input) {
        // Both elements of the pair must be non-null, because equals is called on them.
        return input.first.equals(firstValue) && input.second.equals(secondValue);
    }
}
