package com.lorlator.dao.content;

import java.util.Comparator;

import org.apache.commons.lang3.builder.CompareToBuilder;

/**
 * Orders values by their number first, then by their language when the numbers are equal.
 */
final class ValueOrder implements Comparator<ValueEntry> {

	@Override
	public int compare(ValueEntry o1, ValueEntry o2) {
		// Indexes compare as numbers, so "2" sorts before "10"; a missing index or language sorts
		// first.
		return new CompareToBuilder().append(o1.getIndex(), o2.getIndex()).append(o1.getLanguage(), o2.getLanguage())
				.toComparison();
	}
}
