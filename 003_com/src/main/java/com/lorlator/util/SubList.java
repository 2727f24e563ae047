package com.lorlator.util;

import java.io.Serializable;
import java.util.AbstractList;
import java.util.Iterator;
import java.util.ListIterator;

/**
 * Views positions offset (inclusive) to end (exclusive) of a ConcatenatedList. Index i of the view
 * reads index i + offset of the backing list, and both get and listIterator check bounds against
 * end minus offset before delegating.
 */
final class SubList extends AbstractList implements Serializable {
	private static final long serialVersionUID = 1L;

	final private int offset;
	final private int end;
	final ConcatenatedList backing;

	private SubList(final ConcatenatedList $backing, final int offset, final int end) {
		super();
		this.backing = $backing;
		this.offset = offset;
		this.end = end;
	}

	@Override
	public final Object get(final int $index) {
		if (!($index >= 0 && $index < size()))
			throw new IndexOutOfBoundsException();
		return backing.get($index + offset);
	}

	@Override
	public final int size() {
		return end - offset;
	}

	@Override
	public final ListIterator listIterator(final int $index) {
		// Index equal to size is allowed, giving an iterator placed after the last element.
		if (!($index >= 0 && $index <= size()))
			throw new IndexOutOfBoundsException();
		// The backing iterator starts at the shifted position, e.g. offset 2 and index 1 start it
		// at 3.
		return new SubListIterator(this, backing.listIterator($index + offset));
	}

	@Override
	public final Iterator iterator() {
		// Routes plain iteration through AbstractList's listIterator(), which calls
		// listIterator(0) and so gets the same bounds handling.
		return listIterator();
	}

	SubList(final ConcatenatedList backing, final int offset, final int end, final ConstructorTag constructorTag) {
		this(backing, offset, end);
	}

	/**
	 * Gives package code the offset without widening the private field.
	 */
	static int getOffset(final SubList subList) {
		return subList.offset;
	}

}
