/*
 * Extends the constrained wrapper to lists. Positional add, set and addAll check their elements
 * before the list sees them. Sublists and list iterators carry the same checker, so writes made
 * through those views are also checked. Reads, removals, equals and hashCode act on the underlying
 * list.
 */
package com.lorlator.util;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.ListIterator;

final class ConstrainedList<E> extends ConstrainedCollection<E> implements List<E>, Serializable {
    private static final long serialVersionUID = 1997284834766731082L;

    private final List<E> list;

    ConstrainedList(List<E> list, ElementChecker<E> constraint) {
        super(list, constraint);
        this.list = list;
    }

    @Override
    public final List<E> subList(int from, int to) {
        // The sublist is a view over the same backing list, and it is wrapped again so writes
        // through it still pass the checker.
        return new ConstrainedList<E>(list.subList(from, to), constraint);
    }

    @Override
    public final ListIterator<E> listIterator(int index) {
        // The delegate's iterator is wrapped with the same checker that guards direct writes.
        return new CheckedListIterator<E>(list.listIterator(index), constraint);
    }

    @Override
    public final ListIterator<E> listIterator() {
        return new CheckedListIterator<E>(list.listIterator(), constraint);
    }

    @Override
    public final int lastIndexOf(Object o) {
        return list.lastIndexOf(o);
    }

    @Override
    public final int indexOf(Object o) {
        return list.indexOf(o);
    }

    @Override
    public final E remove(int index) {
        return list.remove(index);
    }

    @Override
    public final void add(int index, E element) {
        checkElement(element);
        list.add(index, element);
    }

    @Override
    public final E set(int index, E element) {
        checkElement(element);
        return list.set(index, element);
    }

    @Override
    public final E get(int index) {
        return list.get(index);
    }

    @Override
    public final boolean addAll(int index, Collection<? extends E> c) {
        // checkAll copies and checks every element before the insert at the given index begins.
        return list.addAll(index, checkAll(c));
    }

    @Override
    public final boolean equals(Object o) {
        // Compares as the underlying list, so it equals any list with the same elements in the
        // same order.
        return list.equals(o);
    }

    @Override
    public final int hashCode() {
        return list.hashCode();
    }
}
