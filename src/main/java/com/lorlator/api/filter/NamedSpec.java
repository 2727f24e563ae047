/*
 * A filter spec made of a method name and its name-value pairs. The name becomes both the single
 * text child and the JSON string content, and the pairs are handed out as an immutable copy of the
 * array.
 */
package com.lorlator.api.filter;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.lorlator.api.criteria.Rule2;
import com.lorlator.json.JsonValue;
import com.lorlator.net.NameValuePair;
import com.lorlator.xml.TextNodeBuilder;

import java.util.List;
import java.util.Map;

/** A name with its pairs: the name as the one child and as the JSON content. */
final class NamedSpec extends FilterSpec {
	final NameValuePair[] pairs;
	final String method;

	NamedSpec(NameValuePair[] pairs, String method) {
		super(null);
		this.pairs = pairs;
		this.method = method;
	}

	@Override
	final Iterable<NameValuePair> getPairs() {
		return ImmutableList.copyOf(pairs);
	}

	@Override
	public final List<TextNodeBuilder> getChildren() {
		return ImmutableList.of(new TextNodeBuilder(method));
	}

	@Override
	public final JsonValue getContent() {
		return JsonValue.string(method);
	}

	/**
	 * Keeps only the pairs filterList lets through for the rule map and rebuilds with ofNamed
	 * under the same method name; filterList works on a copy, so this array stays as it is.
	 */
	@Override
	public final FilterSpec filter(Map<String, Rule2> map) {
		return ofNamed(method, Iterables.toArray(filterList(ImmutableList.copyOf(pairs), map), NameValuePair.class));
	}
}
