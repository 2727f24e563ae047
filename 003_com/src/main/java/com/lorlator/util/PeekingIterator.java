package com.lorlator.util;

import java.util.Iterator;

/**
 * <p>Like most iterators, this wrapper does not guard against concurrent modifications to its source.</p>
 * 
 * @param <A> element types contained in the iterator
 */
final class PeekingIterator<A> {
    private final Iterator<A> iterator;
    private boolean hasPeeked = false;
    private A peeked = null;

    PeekingIterator(Iterable<A> iterable) {
        super();
        this.iterator = iterable.iterator();
    }

    /**
     * @return true if a peeked value or a further element remains
     */
    final boolean hasNext() {
        return hasPeeked || iterator.hasNext();
    }

    final A peek() {
        if (hasPeeked)
            return peeked;

        // Pulls the next element ahead and holds it until next is called; throws if none remains.
        peeked = iterator.next();
        // A separate flag is kept because a peeked value may itself be null.
        hasPeeked = true;

        return peeked;
    }

    final A next() {
        if (hasPeeked) {
            // Returns the held value and clears it so the following call goes back to the source.
            A peeked = this.peeked;

            this.peeked = null;
            hasPeeked = false;

            return peeked;
        }

        return iterator.next();
    }
}
