/*
 * Query parameters holding a single number and no pairs. The value's toString is the one text item
 * and the number itself is the JSON options. restrict ignores the filters and returns this
 * instance, since there is nothing to narrow.
 */
package com.lorlator.api.filter;

import com.google.common.collect.ImmutableList;
import com.lorlator.element.Element2;
import com.lorlator.net.NameValuePair;
import com.lorlator.xml.TextNode;

import java.util.List;
import java.util.Map;

/** A number: its text as the one item, its JSON number as the options. */
final class SessionMatcher extends QueryParams {
	final Number value;

	SessionMatcher(Number value) {
		super(null);
		this.value = value;
	}

	@Override
	final Iterable<NameValuePair> getPairs() {
		return ImmutableList.of();
	}

	@Override
	public final List<TextNode> getItems() {
		return ImmutableList.of(new TextNode(value.toString()));
	}

	@Override
	public final Element2 getOptions() {
		return Element2.ofNumber(value);
	}

	@Override
	public final QueryParams restrict(Map<String, NodeFilter> filters) {
		return this;
	}
}
