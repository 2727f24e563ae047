/*
 * Pairs the elements of two collections by position into Pair values. Iteration walks both
 * collections together through PairZipIterator, and the result is only as long as the shorter
 * side.
 */
package com.lorlator.util;

import java.io.Serializable;
import java.util.AbstractCollection;
import java.util.Collection;
import java.util.Iterator;

final class PairZipCollection<X, Y> extends AbstractCollection<Pair<X, Y>> implements Serializable {
    private static final long serialVersionUID = -2039781669139307586L;
    
    private final Collection<X> left;
    private final Collection<Y> right;
    
    private PairZipCollection(Collection<X> left, Collection<Y> right) {
        this.left = left;
        this.right = right;        
    }
    
    @Override
    public final Iterator<Pair<X, Y>> iterator() {
        return new PairZipIterator<X, Y>(this, left.iterator(), right.iterator());
    }

    @Override
    public final int size() {
        // Sizes 4 and 6 give 4 pairs, and the extra right-hand elements are never paired.
        return Math.min(left.size(), right.size());
    }
}
