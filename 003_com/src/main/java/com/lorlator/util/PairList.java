/*
 * Joins two lists by index into a list of Pair values. Nothing is copied, so changes to either
 * list show through.
 */
package com.lorlator.util;

import java.io.Serializable;
import java.util.AbstractList;
import java.util.List;
import java.util.ListIterator;

class PairList<X, Y> extends AbstractList<Pair<X, Y>> implements Serializable {

	private static final long serialVersionUID = 1505453700279845261L;

	private final List<X> first;

	private final List<Y> second;

	public PairList(final List<X> $first, final List<Y> $second) {
		this.first = $first;
		this.second = $second;
	}

	@Override
	final public Pair<X, Y> get(final int $index) {
		// A new Pair is built on every call, so repeated gets return equal but distinct objects.
		return new Pair<X, Y>(first.get($index), second.get($index));
	}

	@Override
	final public int size() {
		// The shorter list sets the length: sizes 3 and 5 give 3 pairs.
		return Math.min(first.size(), second.size());
	}

	@Override
	final public ListIterator<Pair<X, Y>> listIterator(final int $index) {
		// Both lists get iterators at the same index so that they advance in step.
		return new PairListIterator(this, first.listIterator($index), second.listIterator($index));
	}

}
