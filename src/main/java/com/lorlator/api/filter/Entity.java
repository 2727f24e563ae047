/*
 * Parameters built from name-value pairs plus nested Support items. In XML they are the form parts
 * of every item, flattened into one sequence. In JSON they form one object: each pair as a string
 * member, followed by each item's node. Restricting narrows the pairs and the items by the same
 * filter map and builds a new instance through create.
 */
package com.lorlator.api.filter;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.lorlator.element.Element2;
import com.lorlator.element.JsonNode;
import com.lorlator.net.NameValuePair;
import com.lorlator.xml.FormPart;

import java.util.List;
import java.util.Map;

/** Parameters of pairs and items: the parts of its items in XML, its pairs and items as one JSON object. */
final class Entity extends QueryParams {
	final List<NameValuePair> pairs;
	final Iterable<? extends Support> items;

	Entity(List<NameValuePair> pairs, Iterable<? extends Support> items) {
		super(null);
		this.pairs = pairs;
		this.items = items;
	}

	@Override
	final Iterable<NameValuePair> getPairs() {
		return pairs;
	}

	@Override
	public final Iterable<? extends FormPart> getItems() {
		// Each item yields several parts, so the transformed iterables are concatenated into one
		// lazy view that reads the items when it is iterated.
		return Iterables.concat(Iterables.transform(items, Support::toParts));
	}

	@Override
	public final Element2 getOptions() {
		// Pair members come before item members, each group in its own iteration order.
		return Element2.ofMembers(Iterables.concat(
				Iterables.transform(pairs, pair -> new JsonNode(pair.name, Element2.ofString(pair.value))),
				Iterables.transform(items, Support::toNode)));
	}

	@Override
	public final QueryParams restrict(Map<String, NodeFilter> filters) {
		int[] state = Support.getState();
		ImmutableList.Builder<Support> restricted = ImmutableList.builder();
		for (Support item : items) {
			restricted.addAll(item.restrict(filters));
			if (state == null) {
				break;
			}
		}
		return create(retainPairs(pairs, filters), restricted.build());
	}
}
