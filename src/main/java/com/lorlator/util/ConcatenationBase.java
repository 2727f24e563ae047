package com.lorlator.util;

import com.google.common.collect.Iterables;

import java.io.Serializable;
import java.util.AbstractCollection;
import java.util.Collection;
import java.util.Iterator;

/**
 * A read-only collection view over a collection of collections, read in order as one sequence.
 * It keeps no copy, so changes to the inner collections show through.
 */
abstract class ConcatenationBase<T> extends AbstractCollection<T> implements Serializable {
    private static final long serialVersionUID = 1L;

    private final Collection<? extends Collection<? extends T>> collections;

    ConcatenationBase(Collection<? extends Collection<? extends T>> collections) {
        this.collections = collections;
    }

    @Override
    public Iterator<T> iterator() {
        // Iterables.concat reads the inner collections as it goes, so the iterator sees their
        // contents at the time of iteration.
        return Iterables.<T> concat(collections).iterator();
    }

    @Override
    public int size() {
        // Summed on every call, in time linear in the number of inner collections. The int sum
        // wraps past Integer.MAX_VALUE.
        int size = 0;
        for (Collection<? extends T> collection : collections)
            size += collection.size();
        return size;
    }

    @Override
    public boolean isEmpty() {
        // Stops at the first non-empty inner collection instead of summing every size.
        for (Collection<? extends T> collection : collections)
            if (!collection.isEmpty())
                return false;
        return true;
    }

    @Override
    public boolean contains(Object o) {
        for (Collection<? extends T> collection : collections)
            if (collection.contains(o))
                return true;
        return false;
    }
}
