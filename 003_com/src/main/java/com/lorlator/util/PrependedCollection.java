/*
 * A collection made of one leading element followed by every element of another collection.
 * SeededIterator gets the rest's iterator and reads the leading element through getFirst.
 */
package com.lorlator.util;

import java.io.Serializable;
import java.util.AbstractCollection;
import java.util.Collection;
import java.util.Iterator;

final class PrependedCollection<T> extends AbstractCollection<T> implements Serializable {
    private static final long serialVersionUID = -681619166853407337L;

    private final T first;
    
    private final Collection<T> rest;
    
    private PrependedCollection(T first, Collection<T> rest) {
        this.first = first;
        this.rest = rest;
    }

    @Override
    public final Iterator<T> iterator() {
        return new SeededIterator<T>(this, rest.iterator());
    }

    @Override
    public final int size() {
        // The leading element is always counted, even when it is null or the rest is empty, so the
        // size is at least 1.
        return rest.size() + 1;
    }

    // Gives the iterator access to the leading element.
    static <T> T getFirst(PrependedCollection<T> collection) {
        return collection.first;
    }

}
