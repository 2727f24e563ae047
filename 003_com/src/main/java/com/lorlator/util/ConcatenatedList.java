/*
 * Presents a list of lists as one read-only list whose indices run through each inner list in
 * turn. Reads find the inner list holding an index by walking the lists and adding up their sizes
 * as an offset. The positional add, addAll, remove and set methods throw
 * UnsupportedOperationException. listIterator positions an iterator inside one inner list and
 * hands it, with the rest of the outer iterator, to ConcatenatedListIterator, while subList wraps
 * this list in a SubList.
 */
package com.lorlator.util;

import java.util.Collection;
import java.util.List;
import java.util.ListIterator;

final class ConcatenatedList<T> extends ConcatenationBase<T> implements List<T> {
    private static final long serialVersionUID = -9092150472986726525L;

    private final List<? extends List<? extends T>> lists;
    
    public ConcatenatedList(List<? extends List<? extends T>> lists) {
        super(lists);
        this.lists = lists;
    }
    
    @Override
    public final void add(int index, T element) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean addAll(int index, Collection<? extends T> c) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final T get(int index) {
        int offset = 0;
        
        for (List<? extends T> list : lists) {
            // The offset is the global index of this list's first element. For inner sizes 2 and 3
            // and index 3: the first list fails (3 < 2 is false) and the offset becomes 2, then 3
            // < 5 holds and element 1 of the second list is returned.
            if (index < offset + list.size())
                return list.get(index - offset);

            offset += list.size();
        }
        
        // Reached when the index is at or past the combined size of all inner lists.
        throw new IndexOutOfBoundsException();  
    }

    @Override
    public final int indexOf(Object o) {
        int offset = 0;
        
        for (List<? extends T> list : lists) {
            int index = list.indexOf(o);
            
            // Lists without a match add their whole size, so the first match found is turned into
            // its global index.
            if (index == -1)
                offset += list.size();
            else
                return offset + index;
        }

        return -1;
    }

    @Override
    public final int lastIndexOf(Object o) {
        // Starts at the total size and subtracts each list's size while walking backwards, so the
        // offset is always the start index of the current list. For sizes 2 and 3, the last list
        // starts at 5 - 3 = 2, and a match at its index 1 gives 3.
        int offset = size();
        
        for (ListIterator<? extends List<? extends T>> i = lists.listIterator(lists.size()); i.hasPrevious(); ) {
            List<? extends T> list = i.previous();
            offset -= list.size();
            final int index = list.lastIndexOf(o);
            if (index != -1)
                return offset + index;
        }
        
        return -1;
    }

    @Override
    public final ListIterator<T> listIterator() {
        return listIterator(0);
    }

    @Override
    public final ListIterator<T> listIterator(int index) {
        if (index < 0)
            throw new IndexOutOfBoundsException();
        
        ListIterator<? extends T> result = null;
        int outerOffset = 0;
        
        ListIterator<? extends List<? extends T>> i = lists.listIterator();
        // The loop stops on the first list past the index, so the outer iterator is left just
        // after the list that holds it. For sizes 2 and 3 and index 2, the second list gives
        // listIterator(0). For index 5 no list holds it, the result stays null and the iterator
        // starts at the end.
        while (outerOffset <= index && i.hasNext()) {
            List<? extends T> list = i.next();
            if (index < outerOffset + list.size())
                result = list.listIterator(index - outerOffset);
            outerOffset += list.size();
        }
        
        // The summed sizes fall short of the index, so the index lies beyond the end of the list.
        if (outerOffset < index)
            throw new IndexOutOfBoundsException();
        
        // The leftover outer iterator lets the returned iterator go on into the later lists.
        return new ConcatenatedListIterator<T>(this, result, index, i);
    }

    @Override
    public final T remove(int index) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final T set(int index, T element) {
        throw new UnsupportedOperationException(); 
    }

    @Override
    public final List<T> subList(int fromIndex, int toIndex) {
        if (fromIndex < 0 || fromIndex > toIndex || toIndex > size())
            throw new IndexOutOfBoundsException();
        
        return new SubList(this, fromIndex, toIndex, null);
    }
}
