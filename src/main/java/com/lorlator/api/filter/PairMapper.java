package com.lorlator.api.filter;

import com.google.common.base.Function;
import com.lorlator.json.Attribute2;
import com.lorlator.json.JsonValue;
import com.lorlator.net.NameValuePair;

/** A pair of a {@link CompositeSpec} as a JSON attribute with a string value. */
class PairMapper implements Function<NameValuePair, Attribute2> {
	final CompositeSpec owner;

	PairMapper(CompositeSpec owner) {
		this.owner = owner;
	}

	@Override
	public final Attribute2 apply(NameValuePair pair) {
		// Every value becomes a JSON string, even one that reads as a number or a boolean.
		return new Attribute2(pair.name, JsonValue.string(pair.value));
	}
}
