/*
 * Shows an int array as a fixed-size list of Integers. The array is held as given, so writes
 * through set and outside changes to the array are seen by both sides.
 */
package com.lorlator.util;

import java.io.Serializable;
import java.util.AbstractList;
import java.util.RandomAccess;

final class IntArrayList extends AbstractList<Integer> implements RandomAccess, Serializable {
	private static final long serialVersionUID = -3420405042323728129L;

	private IntArrayList(final int[] array) {
		this.values = array;
	}

	@Override
	public final Integer set(final int index, Integer arg1) {
		// Reads the old value before overwriting, so set can return it as the list contract
		// requires, e.g. values [5,6] and set(1,9) returns 6.
		final int r = this.values[index];
		this.values[index] = arg1;
		return r;
	}

	@Override
	public final Integer get(final int index) {
		return this.values[index];
	}

	@Override
	public final int size() {
		return this.values.length;
	}

	private final int[] values;

	IntArrayList(final int[] array, final IntArrayListTag tag) {
		this(array);
	}
}
