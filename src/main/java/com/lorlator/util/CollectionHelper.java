package com.lorlator.util;

import com.google.common.base.Predicate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Helpers for collections.
 */
public final class CollectionHelper {

	private CollectionHelper() {
	}

	/** The elements the predicate keeps, in their order, as a new list. */
	public static <T> List<T> filter(Collection<T> elements, Predicate<? super T> predicate) {
		List<T> kept = new ArrayList<>();
		// A null collection throws NullPointerException here, unlike CollectionUtil.filter, which
		// treats null as empty.
		for (T element : elements) {
			if (predicate.apply(element)) {
				kept.add(element);
			}
		}
		return kept;
	}
}
