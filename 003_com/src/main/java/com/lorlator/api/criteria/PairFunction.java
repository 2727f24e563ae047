/*
 * Turns a name/value pair into a JSON attribute of the same name for CompositeExpression.toValue;
 * the value is always written as a JSON string.
 */
package com.lorlator.api.criteria;

import com.google.common.base.Function;
import com.lorlator.json.Attribute2;
import com.lorlator.json.JsonValue;
import com.lorlator.net.NameValuePair;

class PairFunction implements Function<NameValuePair, Attribute2> {
	final CompositeExpression owner;

	PairFunction(CompositeExpression owner) {
		this.owner = owner;
	}

    @Override
	public final Attribute2 apply(NameValuePair pair) {
		return new Attribute2(pair.name, JsonValue.string(pair.value));
	}
}
