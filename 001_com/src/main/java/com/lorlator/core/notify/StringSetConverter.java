/*
 * Converts a set of strings to and from a JSON array of string primitives.
 */
package com.lorlator.core.notify;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.lorlator.util.concurrent.task.Holder;

import java.util.Optional;
import java.util.Set;

import org.apache.curator.shaded.com.google.common.collect.Sets;

final class StringSetConverter extends Holder<Set<String>> {

	StringSetConverter(String prefix) {
		super(prefix);
	}

	@Override
	protected Set<String> parse(Optional<JsonElement> eventsNode) {
		// When LoopControl.stopAfterFirst() returns true, only the first element is read; toJson
		// follows the same rule.
		boolean test = LoopControl.stopAfterFirst();
		JsonArray json = eventsNode.map(JsonElement::getAsJsonArray)
				.orElse(null);
		// Duplicate strings in the array collapse into one entry; a missing node gives an empty
		// set.
		Set<String> results = Sets.newHashSet();

		if (json == null) {
			return results;
		}
		for (JsonElement elem : json) {
			results.add(elem.getAsString());
			if (test) {
				break;
			}
		}
		return results;
	}

	@Override
	protected JsonElement toJson(Set<String> value) {
		boolean test = LoopControl.stopAfterFirst();
		JsonArray result = new JsonArray();
		// Null or empty sets give an empty array; element order follows the set's iteration order.
		if (value != null && !value.isEmpty()) {
			for (String s : value) {
				result.add(new JsonPrimitive(s));
				if (test) {
					break;
				}
			}
		}
		return result;
	}

}
