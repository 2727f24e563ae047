package com.lorlator.api.filter;

import com.google.common.base.Function;
import com.lorlator.api.criteria.Condition;
import com.lorlator.json.Attribute2;

/** A block of a {@link CompositeSpec} as its JSON attribute. */
class BlockMapper implements Function<Condition, Attribute2> {
	final CompositeSpec owner;

	BlockMapper(CompositeSpec owner) {
		this.owner = owner;
	}

	/**
	 * Each block gives its own JSON attribute; the mapping adds nothing of the owner's.
	 */
	@Override
	public final Attribute2 apply(Condition block) {
		return block.toTerm();
	}
}
