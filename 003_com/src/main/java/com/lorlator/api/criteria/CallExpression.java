/*
 * A named call whose name/value arguments become the request pairs, while the name alone becomes
 * both the single text parameter and the JSON string value.
 */
package com.lorlator.api.criteria;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.lorlator.json.JsonValue;
import com.lorlator.net.NameValuePair;
import com.lorlator.xml.TextNodeBuilder;

import java.util.List;
import java.util.Map;

final class CallExpression extends Expression {

	final NameValuePair[] pairs;
	final String name;

	CallExpression(NameValuePair[] pairs, String name) {
		this.pairs = pairs;
		this.name = name;
	}

	@Override
	public final Iterable<NameValuePair> pairs() {
		// The stored array is copied into an immutable list on each call, so callers cannot alter
		// the arguments through the result.
		return ImmutableList.copyOf(pairs);
	}

	@Override
	public final List<TextNodeBuilder> parameters() {
		return ImmutableList.of(new TextNodeBuilder(name));
	}

	@Override
	public final JsonValue toValue() {
		return JsonValue.string(name);
	}

	@Override
	public final Expression resolve(Map<String, Rule2> expressions) {
		// Resolving drops arguments with no rule in the map and builds a new call of the same
		// name; e.g. arguments a and b with a rule only for a give a call holding just a.
		return ofCall(name, Iterables.toArray(filterPairs(ImmutableList.copyOf(pairs), expressions), NameValuePair.class));
	}
}
