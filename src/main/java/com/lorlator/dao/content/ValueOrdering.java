package com.lorlator.dao.content;

import com.google.common.collect.Ordering;

import org.apache.commons.lang3.builder.CompareToBuilder;

/**
 * Orders the values of a field by their number first, then by their language.
 */
final class ValueOrdering extends Ordering<ValueEntry> {

	@Override
	public int compare(ValueEntry left, ValueEntry right) {
		// The same order as ValueOrder, but as a Guava Ordering, so it can be chained or reversed.
		return new CompareToBuilder().append(left.getIndex(), right.getIndex())
				.append(left.getLanguage(), right.getLanguage()).toComparison();
	}
}
