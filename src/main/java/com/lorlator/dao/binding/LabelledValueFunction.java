package com.lorlator.dao.binding;

import com.google.common.base.Function;
import com.lorlator.appl.attributes.LabelledValue;

/**
 * Maps an entry cell of the entity to a labelled value: the cell's key is the label, its text the
 * value.
 */
final class LabelledValueFunction implements Function<TextCell, LabelledValue> {

	final LocalizedEntity<?> entity;

	LabelledValueFunction(LocalizedEntity<?> entity) {
		this.entity = entity;
	}

	@Override
	public LabelledValue apply(TextCell input) {
		// Every value gets null as its first argument and 0 as its last, whatever the cell.
		return new LabelledValue(null, input.getKey(), input.getValue(), 0);
	}
}
