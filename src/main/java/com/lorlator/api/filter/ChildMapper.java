package com.lorlator.api.filter;

import com.google.common.base.Function;
import com.lorlator.api.criteria.Condition;
import com.lorlator.xml.XmlElementBuilder;

/** The XML elements of a block of a {@link CompositeSpec}. */
class ChildMapper implements Function<Condition, Iterable<XmlElementBuilder>> {
	final CompositeSpec owner;

	ChildMapper(CompositeSpec owner) {
		this.owner = owner;
	}

	@Override
	public final Iterable<XmlElementBuilder> apply(Condition block) {
		return block.toRecords();
	}
}
