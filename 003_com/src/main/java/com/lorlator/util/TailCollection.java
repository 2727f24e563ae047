/*
 * A view of a collection with its first element left out, skipped each time a new iterator is
 * made.
 */
package com.lorlator.util;

import java.io.Serializable;
import java.util.AbstractCollection;
import java.util.Collection;
import java.util.Iterator;

final class TailCollection<T> extends AbstractCollection<T> implements Serializable {
    private static final long serialVersionUID = 952039045324242752L;

    private final Collection<T> delegate;
    
    private TailCollection(Collection<T> delegate) {
        this.delegate = delegate;
    }
    
    @Override
    public final Iterator<T> iterator() {
        Iterator<T> i = delegate.iterator();
        // Skips the first element. On an empty delegate this next call throws
        // NoSuchElementException, so the delegate must hold at least one element.
        i.next();
        return i;
    }

    @Override
    public final int size() {
        return delegate.size() - 1;
    }
}
