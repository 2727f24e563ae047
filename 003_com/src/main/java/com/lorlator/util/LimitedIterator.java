/*
 * Passes through the elements of another iterator but stops after the limit its LimitedCollection
 * reports, counting the elements it has handed out.
 */
package com.lorlator.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

class LimitedIterator<E> implements Iterator<E> {
    final LimitedCollection<E> collection;
    final Iterator<E> delegate;
    private int index;

    LimitedIterator(LimitedCollection<E> collection, Iterator<E> delegate) {
        super();
        this.collection = collection;
        this.delegate = delegate;
        this.index = 0;
    }

    @Override
    public final boolean hasNext() {
        // The limit is read again on every call; with limit 2 over five elements, two are returned
        // and then this is false.
        if (index >= LimitedCollection.getLimit(this.collection))
            return false;

        if (!delegate.hasNext())
            return false;

        return true;
    }

    @Override
    public final E next() {
        if (hasNext()) {
            index++;
            return delegate.next();
        }

        throw new NoSuchElementException();
    }

    @Override
    public final void remove() {
        delegate.remove();
    }
}
