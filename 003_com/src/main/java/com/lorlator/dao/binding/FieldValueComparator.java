package com.lorlator.dao.binding;

import java.util.Comparator;

import org.apache.commons.lang3.builder.CompareToBuilder;

/**
 * Orders cells by index first, then by key when indexes are equal.
 */
final class FieldValueComparator implements Comparator<Cell2> {
	FieldValueComparator() {
	}

	@Override
	public int compare(Cell2 o1, Cell2 o2) {
		return (new CompareToBuilder()).append(o1.getIndex(), o2.getIndex()).append(o1.getKey(), o2.getKey())
				.toComparison();
	}
}
