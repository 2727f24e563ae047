/*
 * Combines three lists position by position. It bundles each trio of elements into a Triple and
 * passes it through function, producing one element of the result. TripleZipIterator walks the
 * three iterators together and reads the function through getFunction. The result is only as long
 * as the shortest list.
 */
package com.lorlator.util;

import com.google.common.base.Function;

import java.io.Serializable;
import java.util.AbstractCollection;
import java.util.Iterator;
import java.util.List;

final class TripleZipCollection<D, A, B, C> extends AbstractCollection<D> implements Serializable {
    private static final long serialVersionUID = -5185870287174277069L;
    
    /**
     * This maps each positional Triple to one element of the collection.
     */
    private final Function<Triple<A, B, C>, D> function;
    private final List<A> first;
    private final List<B> second;
    private final List<C> third;
    
    private TripleZipCollection(final Function<Triple<A, B, C>, D> function,
            List<A> first, List<B> second, List<C> third) {
        this.second = second;
        this.third = third;        
        this.first = first;
        this.function = function;
    }
    
    @Override
    public final Iterator<D> iterator() {
        return new TripleZipIterator<A, B, C, D>(this, first.iterator(), second.iterator(),
                third.iterator());
    }

    @Override
    public final int size() {
        // List sizes 3, 5 and 4 give 3, so the elements beyond the shortest list are never used.
        return Math.min(first.size(), Math.min(second.size(), third.size()));
    }

    // Gives the iterator access to the combining function.
    static <D, A, B, C> Function<Triple<A, B, C>, D> getFunction(TripleZipCollection<D, A, B, C> collection) {
        return collection.function;
    }
}
