/*
 * Maps each Condition to the XML element builders from its toRecords, so CompositeExpression can
 * flatten its terms into request parameters.
 */
package com.lorlator.api.criteria;

import com.google.common.base.Function;
import com.lorlator.xml.XmlElementBuilder;

class ArgumentsFunction implements Function<Condition, Iterable<XmlElementBuilder>> {
	final CompositeExpression owner;

	ArgumentsFunction(CompositeExpression owner) {
		this.owner = owner;
	}

	@Override
	public final Iterable<XmlElementBuilder> apply(Condition term) {
		return term.toRecords();
	}
}
