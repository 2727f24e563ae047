/*
 * Parameters made of one attribute name and its filter pairs. The name is both the single text
 * item and the JSON string of the options, and the pairs are handed out as an immutable copy of
 * the array.
 */
package com.lorlator.api.filter;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.lorlator.element.Element2;
import com.lorlator.net.NameValuePair;
import com.lorlator.xml.TextNode;

import java.util.List;
import java.util.Map;

/** A name with its pairs: the name as the one item and as the JSON string of the options. */
final class AttributeTypeMap extends QueryParams {
	final NameValuePair[] filters;
	final String attribute;

	AttributeTypeMap(NameValuePair[] filters, String attribute) {
		super(null);
		this.filters = filters;
		this.attribute = attribute;
	}

	@Override
	final Iterable<NameValuePair> getPairs() {
		return ImmutableList.copyOf(filters);
	}

	@Override
	public final List<TextNode> getItems() {
		return ImmutableList.of(new TextNode(attribute));
	}

	@Override
	public final Element2 getOptions() {
		return Element2.ofString(attribute);
	}

	/**
	 * Rebuilds through ofNamed under the same attribute, keeping only the pairs that retainPairs
	 * lets through for the filter map; retainPairs gets a copy, so this instance's array is
	 * unchanged.
	 */
	@Override
	public final QueryParams restrict(Map<String, NodeFilter> map) {
		return ofNamed(attribute, Iterables.toArray(retainPairs(ImmutableList.copyOf(filters), map), NameValuePair.class));
	}
}
