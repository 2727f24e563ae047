/*
 * Steps three iterators in lockstep and maps each Triple of their next elements through its
 * TripleZipCollection's function, stopping when any iterator runs out; removal is unsupported.
 */
package com.lorlator.util;

import java.util.Iterator;

class TripleZipIterator<A, B, C, D> implements Iterator<D> {
    final TripleZipCollection<D, A, B, C> combiner;
    final Iterator<A> first;
    final Iterator<B> second;
    final Iterator<C> third;

    TripleZipIterator(TripleZipCollection<D, A, B, C> combiner, Iterator<A> first, Iterator<B> second, Iterator<C> third) {
        super();
        this.combiner = combiner;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final boolean hasNext() {
        return first.hasNext() && second.hasNext() && third.hasNext();
    }

    @Override
    public final D next() {
        // The function is fetched from the collection on each call; the elements come from first,
        // second, third in that order.
        return TripleZipCollection.getFunction(combiner).apply(new Triple<>(first.next(), second.next(), third.next()));
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException();
    }
}
