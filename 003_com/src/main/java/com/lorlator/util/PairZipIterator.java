/*
 * Combines two iterators into one that yields a Pair of their next elements and ends when the
 * shorter runs out; removal is not supported.
 */
package com.lorlator.util;

import java.util.Iterator;

/**
 * For combining two iterators into a shared iterator.
 */
class PairZipIterator<E, F> implements Iterator<Pair<E, F>> {
    final PairZipCollection<E, F> pairCombiner;
    final Iterator<E> first;
    final Iterator<F> second;

    PairZipIterator(PairZipCollection<E, F> pairCombiner, Iterator<E> first, Iterator<F> second) {
        super();
        this.pairCombiner = pairCombiner;
        this.first = first;
        this.second = second;
    }

    @Override
    public final boolean hasNext() {
        return first.hasNext() && second.hasNext();
    }

    @Override
    public final Pair<E, F> next() {
        // No hasNext check here, so calling past the end raises whatever the exhausted iterator
        // throws.
        return new Pair<>(first.next(), second.next());
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException();
    }
}
