/*
 * Yields the first element of its PrependedCollection, then every element of the delegate
 * iterator; removal is not supported.
 */
package com.lorlator.util;

import java.util.Iterator;

class SeededIterator<E> implements Iterator<E> {
    final PrependedCollection<E> source;
    final Iterator<E> delegate;
    private boolean started;

    SeededIterator(PrependedCollection<E> source, Iterator<E> delegate) {
        super();
        this.source = source;
        this.delegate = delegate;
        this.started = false;
    }

    @Override
    public final boolean hasNext() {
        // True before the start even with an empty delegate; seed x ahead of [y, z] yields x, y,
        // z.
        return !started || delegate.hasNext();
    }

    @Override
    public final E next() {
        if (!started) {
            started = true;
            return PrependedCollection.getFirst(source);
        }

        return delegate.next();
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException();
    }
}
