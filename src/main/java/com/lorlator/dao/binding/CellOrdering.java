package com.lorlator.dao.binding;

import com.google.common.collect.Ordering;

import org.apache.commons.lang3.builder.CompareToBuilder;

/**
 * Orders the cells of a field by their number first, then by their key.
 */
final class CellOrdering extends Ordering<TextCell> {

	@Override
	public int compare(TextCell left, TextCell right) {
		// The key only decides between cells that have the same number.
		return new CompareToBuilder().append(left.getIndex(), right.getIndex()).append(left.getKey(), right.getKey())
				.toComparison();
	}
}
