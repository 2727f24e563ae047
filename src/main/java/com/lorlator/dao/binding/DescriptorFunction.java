package com.lorlator.dao.binding;

import com.google.common.base.Function;
import com.lorlator.appl.attributes.Descriptor;

/**
 * Maps a cell of the entity to a descriptor holding the cell's text.
 */
final class DescriptorFunction implements Function<TextCell, Descriptor> {

	final LocalizedEntity<?> entity;

	DescriptorFunction(LocalizedEntity<?> entity) {
		this.entity = entity;
	}

	@Override
	public Descriptor apply(TextCell input) {
		// The value is passed as is; unlike CellValueFunction, null is not turned into "".
		return new Descriptor(input.getValue());
	}
}
