/*
 * Orders TextCells by index first and breaks ties by key, building the result with commons-lang
 * CompareToBuilder.
 */
package com.lorlator.dao.binding;

import java.util.Comparator;

import org.apache.commons.lang3.builder.CompareToBuilder;

final class FieldValueComparator implements Comparator<TextCell> {
	FieldValueComparator() {
	}

	@Override
	public int compare(TextCell o1, TextCell o2) {
		return (new CompareToBuilder()).append(o1.getIndex(), o2.getIndex()).append(o1.getKey(), o2.getKey())
				.toComparison();
	}
}
