/*
 * A numeric filter spec with no pairs. The value's toString becomes the one text child, and the
 * same Number becomes the JSON number content.
 */
package com.lorlator.api.filter;

import com.google.common.collect.ImmutableList;
import com.lorlator.api.criteria.Rule2;
import com.lorlator.json.JsonValue;
import com.lorlator.net.NameValuePair;
import com.lorlator.xml.NodeBuilder;
import com.lorlator.xml.TextNodeBuilder;

import java.util.List;
import java.util.Map;

/** A number: its text as the one child, its JSON number as the content. */
final class NumberSpec extends FilterSpec {
	final Number value;

	NumberSpec(Number value) {
		super(null);
		this.value = value;
	}

	@Override
	final Iterable<NameValuePair> getPairs() {
		return ImmutableList.of();
	}

	@Override
	public final List<? extends NodeBuilder> getChildren() {
		// The text follows the Number's own toString, so an Integer 5 gives "5" and a Double 5.0
		// gives "5.0".
		return ImmutableList.of(new TextNodeBuilder(value.toString()));
	}

	@Override
	public final JsonValue getContent() {
		return JsonValue.number(value);
	}

	/**
	 * With no pairs to narrow, the same instance is returned.
	 */
	@Override
	public final FilterSpec filter(Map<String, Rule2> map) {
		return this;
	}
}
