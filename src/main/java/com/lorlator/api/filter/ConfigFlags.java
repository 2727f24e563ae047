package com.lorlator.api.filter;

import com.google.common.collect.ImmutableList;
import com.lorlator.element.Element2;
import com.lorlator.net.NameValuePair;
import com.lorlator.xml.TextNode;

import java.util.List;
import java.util.Map;

/** A boolean: its text as the one item, its JSON true or false as the options. */
final class ConfigFlags extends QueryParams {
	final boolean value;

	ConfigFlags(boolean value) {
		super(null);
		this.value = value;
	}

	@Override
	final Iterable<NameValuePair> getPairs() {
		return ImmutableList.of();
	}

	@Override
	public final List<TextNode> getItems() {
		// The item text and the JSON options carry the same boolean, as "true" or "false".
		return ImmutableList.of(new TextNode(Boolean.toString(value)));
	}

	@Override
	public final Element2 getOptions() {
		return Element2.of(value);
	}

	@Override
	public final QueryParams restrict(Map<String, NodeFilter> filters) {
		return this;
	}
}
