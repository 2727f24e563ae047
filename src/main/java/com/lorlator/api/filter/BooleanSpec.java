/*
 * A boolean filter spec with no pairs. It renders as one text child, "true" or "false", and as
 * JSON boolean content.
 */
package com.lorlator.api.filter;

import com.google.common.collect.ImmutableList;
import com.lorlator.api.criteria.Rule2;
import com.lorlator.json.JsonValue;
import com.lorlator.net.NameValuePair;
import com.lorlator.xml.TextNodeBuilder;

import java.util.List;
import java.util.Map;

/** A boolean: its text as the one child, its JSON true or false as the content. */
final class BooleanSpec extends FilterSpec {
	final boolean value;

	BooleanSpec(boolean value) {
		super(null);
		this.value = value;
	}

	@Override
	final Iterable<NameValuePair> getPairs() {
		return ImmutableList.of();
	}

	@Override
	public final List<TextNodeBuilder> getChildren() {
		return ImmutableList.of(new TextNodeBuilder(Boolean.toString(value)));
	}

	@Override
	public final JsonValue getContent() {
		return JsonValue.valueOf(value);
	}

	/**
	 * A literal has no pairs for the rules to narrow, so filtering returns the same instance.
	 */
	@Override
	public final FilterSpec filter(Map<String, Rule2> map) {
		return this;
	}
}
