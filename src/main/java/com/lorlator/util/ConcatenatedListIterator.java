package com.lorlator.util;

import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;

/**
 * Walks a {@link ConcatenatedList} both ways: through the iterator of the inner list it is in, and
 * on to the next or back to the previous inner list through the iterator over the lists, which
 * stands just after the current inner list. The view is read-only.
 */
final class ConcatenatedListIterator<T> implements ListIterator<T> {

    private final ConcatenatedList<T> owner;
    private final ListIterator<? extends List<? extends T>> lists;
    private ListIterator<? extends T> current;
    private int index;

    /**
     * @param current the iterator of the inner list holding index; null when index is the size
     * @param lists the iterator over the lists, just after the list of current
     */
    ConcatenatedListIterator(ConcatenatedList<T> owner, ListIterator<? extends T> current, int index,
            ListIterator<? extends List<? extends T>> lists) {
        this.owner = owner;
        this.current = current;
        this.index = index;
        this.lists = lists;
    }

    @Override
    public final boolean hasNext() {
        return index < owner.size();
    }

    @Override
    public final T next() {
        if (!hasNext())
            throw new NoSuchElementException();
        // Skips empty inner lists. lists.next() cannot run out here, because hasNext showed that
        // an element remains at or after index.
        while (current == null || !current.hasNext())
            current = lists.next().listIterator();
        // index moves with each element passed, so nextIndex always equals the number of elements
        // before the cursor.
        index++;
        return current.next();
    }

    @Override
    public final boolean hasPrevious() {
        return index > 0;
    }

    @Override
    public final T previous() {
        if (!hasPrevious())
            throw new NoSuchElementException();
        // lists stands just after current's list. So, when current exists, the first previous()
        // steps back over current's own list, and the second reaches the list before it. The
        // next() then restores the rule that lists stands just after the new current list.
        while (current == null || !current.hasPrevious()) {
            if (current != null)
                lists.previous();
            final List<? extends T> list = lists.previous();
            lists.next();
            // Starts at the end of the inner list, so that previous() returns its last element.
            current = list.listIterator(list.size());
        }
        index--;
        return current.previous();
    }

    @Override
    public final int nextIndex() {
        return index;
    }

    @Override
    public final int previousIndex() {
        return index - 1;
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void set(T e) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void add(T e) {
        throw new UnsupportedOperationException();
    }
}
