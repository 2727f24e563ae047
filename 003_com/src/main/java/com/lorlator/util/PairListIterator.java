/*
 * Walks two list iterators in lockstep in either direction, returning each step's two elements as
 * a Pair. Traversal ends as soon as either side runs out, and the iterator is read-only: add,
 * remove and set throw.
 */
package com.lorlator.util;

import java.util.ListIterator;
import java.util.NoSuchElementException;

/**
 * For combining two matching list-iterators into a list-iterator of pairs.
 */
class PairListIterator<A, B> implements ListIterator<Pair<A, B>> {
    final PairList<A, B> owner;
    final ListIterator<A> first;
    final ListIterator<B> second;

    PairListIterator(PairList<A, B> owner, ListIterator<A> first, ListIterator<B> second) {
        super();
        this.owner = owner;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void add(Pair<A, B> arg0) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean hasNext() {
        // Both sides must have an element; with lists of three and two elements, two pairs come
        // out and then this is false.
        return first.hasNext() && second.hasNext();
    }

    @Override
    public final boolean hasPrevious() {
        return first.hasPrevious() && second.hasPrevious();
    }

    @Override
    public final Pair<A, B> next() {
        if (hasNext())
            return new Pair<>(first.next(), second.next());

        throw new NoSuchElementException();
    }

    @Override
    public final int nextIndex() {
        // Both sides move together on every next and previous, so the first iterator's position
        // stands for the pair's.
        return first.nextIndex();
    }

    @Override
    public final Pair<A, B> previous() {
        if (hasPrevious())
            return new Pair<>(first.previous(), second.previous());

        throw new NoSuchElementException();
    }

    @Override
    public final int previousIndex() {
        return first.previousIndex();
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void set(Pair<A, B> arg0) {
        throw new UnsupportedOperationException();
    }
}
