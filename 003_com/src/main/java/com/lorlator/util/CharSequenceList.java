/*
 * Presents a CharSequence as a read-only, fixed-size list of boxed characters. get and size read
 * the sequence on each call, so later changes to a mutable sequence show through.
 */
package com.lorlator.util;

import java.io.Serializable;
import java.util.AbstractList;
import java.util.RandomAccess;

final class CharSequenceList extends AbstractList<Character> implements RandomAccess, Serializable {

	private static final long serialVersionUID = 5296457706831793019L;

	private CharSequenceList(final CharSequence text) {
		this.sequence = text;
	}

	@Override
	public final Character get(final int index) {
		return sequence.charAt(index);
	}

	@Override
	public final int size() {
		return sequence.length();
	}

	private final CharSequence sequence;

	/**
	 * The tag only selects this package-level constructor and is otherwise unused.
	 */
	CharSequenceList(final CharSequence text, final CharSequenceListTag tag) {
		this(text);
	}
}
