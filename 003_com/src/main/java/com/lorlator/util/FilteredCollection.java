/*
 * A view of an Iterable that holds only the elements the predicate accepts. No count is stored, so
 * size walks a fresh filtered iterator on every call, while isEmpty only looks for a first match.
 */
package com.lorlator.util;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterators;

import java.io.Serializable;
import java.util.AbstractCollection;
import java.util.Iterator;

final class FilteredCollection<A> extends AbstractCollection<A> implements Serializable {
    private static final long serialVersionUID = -5669222371217907358L;

    private final Predicate<A> predicate;
    
    private final Iterable<A> source;
    
    private FilteredCollection(Predicate<A> predicate, Iterable<A> source) {
        this.predicate = predicate;
        this.source = source;
    }
    
    @Override
    public final Iterator<A> iterator() {
        // Each call starts a new pass over the source, wrapped in a PeekingIterator so
        // FilteredCursorIterator can look ahead for the next accepted element.
        return new FilteredCursorIterator(this, new PeekingIterator<A>(source));
    }

    @Override
    public final int size() {
        // Linear in the source length, and repeated on every call.
        return Iterators.size(iterator());
    }

    @Override
    public final boolean isEmpty() {
        return !iterator().hasNext();
    }

    // Gives the iterator access to the filter predicate.
    static <A> Predicate<A> getPredicate(FilteredCollection<A> collection) {
        return collection.predicate;
    }
}
