/*
 * A leaf expression holding one boolean: it has no name/value pairs, renders as a single text node
 * of "true" or "false", and becomes a JSON boolean.
 */
package com.lorlator.api.criteria;

import com.google.common.collect.ImmutableList;
import com.lorlator.json.JsonValue;
import com.lorlator.net.NameValuePair;
import com.lorlator.xml.TextNodeBuilder;

import java.util.List;
import java.util.Map;

final class BooleanExpression extends Expression {

	final boolean value;

	BooleanExpression(boolean value) {
		this.value = value;
	}

	@Override
	public final Iterable<NameValuePair> pairs() {
		return ImmutableList.of();
	}

	@Override
	public final List<TextNodeBuilder> parameters() {
		return ImmutableList.of(new TextNodeBuilder(Boolean.toString(value)));
	}

	@Override
	public final JsonValue toValue() {
		return JsonValue.valueOf(value);
	}

	/**
	 * A leaf has no pairs or nested terms for the rule map to prune, so it resolves to itself.
	 */
	@Override
	public final Expression resolve(Map<String, Rule2> expressions) {
		return this;
	}
}
