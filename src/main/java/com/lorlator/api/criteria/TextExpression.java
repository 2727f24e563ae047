/*
 * A plain text criterion with no name-value pairs, which renders its string as a single XML text
 * node and as a JSON string. It resolves to itself whatever rule map it is given.
 */
package com.lorlator.api.criteria;

import com.google.common.collect.ImmutableList;
import com.lorlator.json.JsonValue;
import com.lorlator.net.NameValuePair;
import com.lorlator.xml.NodeBuilder;
import com.lorlator.xml.TextNodeBuilder;

import java.util.List;
import java.util.Map;

/**
 * A plain text criterion.
 */
final class TextExpression extends Expression {
	final String value;

	TextExpression(String value) {
		this.value = value;
	}

	@Override
	public final Iterable<NameValuePair> pairs() {
		return ImmutableList.of();
	}

	@Override
	public final List<? extends NodeBuilder> parameters() {
		return ImmutableList.of(new TextNodeBuilder(value));
	}

	@Override
	public final JsonValue toValue() {
		return JsonValue.string(value);
	}

	/**
	 * A literal refers to no rule, so the map is ignored and the same instance comes back.
	 */
	@Override
	public final Expression resolve(Map<String, Rule2> expressions) {
		return this;
	}
}
