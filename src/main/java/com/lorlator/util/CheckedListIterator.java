/*
 * Wraps a list iterator so that the checker runs first on set and add, the two calls that put an
 * element into the list. Navigation and remove pass straight through to the delegate.
 */
package com.lorlator.util;

import java.util.ListIterator;

/**
 * Passes every call to the delegate, but checks each element set or added against the constraint first.
 */
final class CheckedListIterator<E> implements ListIterator<E> {
    private final ListIterator<E> delegate;
    private final ElementChecker<E> constraint;

    CheckedListIterator(final ListIterator<E> delegate, final ElementChecker<E> constraint) {
        this.delegate = delegate;
        this.constraint = constraint;
    }

    @Override
    public boolean hasNext() {
        return delegate.hasNext();
    }

    @Override
    public E next() {
        return delegate.next();
    }

    @Override
    public boolean hasPrevious() {
        return delegate.hasPrevious();
    }

    @Override
    public E previous() {
        return delegate.previous();
    }

    @Override
    public int nextIndex() {
        return delegate.nextIndex();
    }

    @Override
    public int previousIndex() {
        return delegate.previousIndex();
    }

    @Override
    public void remove() {
        // Removal puts no element in, so it needs no check.
        delegate.remove();
    }

    @Override
    public void set(E e) {
        // The check runs before delegating, so when it throws, the underlying list is left
        // unchanged.
        constraint.check(e);
        delegate.set(e);
    }

    @Override
    public void add(E e) {
        constraint.check(e);
        delegate.add(e);
    }
}
