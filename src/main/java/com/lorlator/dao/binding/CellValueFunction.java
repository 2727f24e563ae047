package com.lorlator.dao.binding;

import com.google.common.base.Function;
import com.google.common.base.Strings;

/**
 * Maps a cell of the entity to its value; a cell without a value gives an empty string.
 */
final class CellValueFunction implements Function<TextCell, String> {

	final LocalizedEntity<?> entity;

	CellValueFunction(LocalizedEntity<?> entity) {
		this.entity = entity;
	}

	@Override
	public String apply(TextCell input) {
		// Unlike DescriptorFunction, which passes a null value on, this never returns null.
		return Strings.nullToEmpty(input.getValue());
	}
}
