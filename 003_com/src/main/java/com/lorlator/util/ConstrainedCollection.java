/*
 * Wraps a collection so every element added through add or addAll is first passed to an
 * ElementChecker. Reads, removals, iteration and toString go straight to the delegate, and none of
 * them check anything.
 */
package com.lorlator.util;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

class ConstrainedCollection<E> extends AbstractCollection<E> {
    private final Collection<E> delegate;
    /**
     * This is package-private so that ConstrainedList can hand the same checker to its sublists
     * and iterators.
     */
    final ElementChecker<E> constraint;

    ConstrainedCollection(final Collection<E> delegate, final ElementChecker<E> constraint) {
        this.delegate = delegate;
        this.constraint = constraint;
    }

    @Override
    public final boolean add(E e) {
        // The check runs before the delegate sees the element.
        checkElement(e);
        return delegate.add(e);
    }

    @Override
    public final void clear() {
        delegate.clear();
    }

    @Override
    public final boolean retainAll(Collection<?> c) {
        return delegate.retainAll(c);
    }

    @Override
    public final boolean removeAll(Collection<?> c) {
        return delegate.removeAll(c);
    }

    @Override
    public final boolean addAll(Collection<? extends E> c) {
        return delegate.addAll(checkAll(c));
    }

    @Override
    public final boolean containsAll(Collection<?> c) {
        return delegate.containsAll(c);
    }

    @Override
    public final boolean remove(Object o) {
        return delegate.remove(o);
    }

    @Override
    public final <T> T[] toArray(T[] a) {
        return delegate.toArray(a);
    }

    @Override
    public final Object[] toArray() {
        return delegate.toArray();
    }

    @Override
    public final Iterator<E> iterator() {
        // The delegate's own iterator is returned, so removals made through it bypass this
        // wrapper.
        return delegate.iterator();
    }

    @Override
    public final boolean contains(Object o) {
        return delegate.contains(o);
    }

    @Override
    public final boolean isEmpty() {
        return delegate.isEmpty();
    }

    @Override
    public final int size() {
        return delegate.size();
    }

    final void checkElement(E element) {
        constraint.check(element);
    }

    final Collection<E> checkAll(Collection<? extends E> c) {
        // Copying first gives a snapshot. Every element is checked before any is added, so if a
        // check throws, the delegate is left untouched, and the elements added are exactly the
        // ones that were checked.
        Collection<E> copied = new ArrayList<E>(c);
        for (E e : copied)
            checkElement(e);
        return copied;
    }

    @Override
    public final String toString() {
        return delegate.toString();
    }
}
