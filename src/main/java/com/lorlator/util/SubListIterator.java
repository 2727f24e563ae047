package com.lorlator.util;

import java.util.ListIterator;
import java.util.NoSuchElementException;

/**
 * Walks a {@link SubList} over the iterator of its backing list, keeping to the sublist's bounds
 * and giving indexes relative to its start. The view is read-only.
 */
final class SubListIterator implements ListIterator {

	private final SubList owner;
	private final ListIterator backing;

	SubListIterator(final SubList owner, final ListIterator backing) {
		this.owner = owner;
		this.backing = backing;
	}

	@Override
	public final boolean hasNext() {
		// Stops at the sublist's size even where the backing list goes on.
		return nextIndex() < owner.size();
	}

	@Override
	public final Object next() {
		if (!hasNext())
			throw new NoSuchElementException();
		return backing.next();
	}

	@Override
	public final boolean hasPrevious() {
		// Stops at the sublist's start, not at the backing list's.
		return nextIndex() > 0;
	}

	@Override
	public final Object previous() {
		if (!hasPrevious())
			throw new NoSuchElementException();
		return backing.previous();
	}

	@Override
	public final int nextIndex() {
		// With an offset of 3 and the backing iterator at 5, the index is 2. The backing iterator
		// must start at the offset.
		return backing.nextIndex() - SubList.getOffset(owner);
	}

	@Override
	public final int previousIndex() {
		return nextIndex() - 1;
	}

	@Override
	public final void remove() {
		// Every mutator throws, which keeps the view read-only.
		throw new UnsupportedOperationException();
	}

	@Override
	public final void set(final Object element) {
		throw new UnsupportedOperationException();
	}

	@Override
	public final void add(final Object element) {
		throw new UnsupportedOperationException();
	}
}
