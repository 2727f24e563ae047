/*
 * Shows at most limit elements of a delegate collection. The size is capped at the limit, and
 * iteration is cut off by LimitedIterator, which reads the limit through getLimit.
 */
package com.lorlator.util;

import java.io.Serializable;
import java.util.AbstractCollection;
import java.util.Collection;
import java.util.Iterator;

final class LimitedCollection<T> extends AbstractCollection<T> implements Serializable {
    private static final long serialVersionUID = 7982695503441979699L;

    private final int limit;
    
    private final Collection<T> delegate;
    
    private LimitedCollection(int limit, Collection<T> delegate) {
        this.limit = limit;
        this.delegate = delegate;
    }
    
    @Override
    public final Iterator<T> iterator() {
        return new LimitedIterator<T>(this, delegate.iterator());
    }

    @Override
    public final int size() {
        // With a limit of 3, a delegate of 5 gives 3 and a delegate of 2 gives 2.
        return Math.min(limit, delegate.size());
    }

    // Gives the iterator access to the limit.
    static int getLimit(LimitedCollection<?> collection) {
        return collection.limit;
    }
}
