/*
 * Converts a set of strings stored under one task field to and from a JSON array of string
 * primitives.
 */
package com.lorlator.core.notification;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.lorlator.util.cache.task.JsonField;

import java.util.Optional;
import java.util.Set;

import org.apache.curator.shaded.com.google.common.collect.Sets;

final class StringSetAdapter extends JsonField<Set<String>> {
	StringSetAdapter(final String name) {
		super(name);
	}

	@Override
	protected Set<String> read(final Optional<JsonElement> data) {
		// An absent field gives a new, empty HashSet, never null.
		JsonArray array = data.map(JsonElement::getAsJsonArray).orElse(null);
		Set<String> result = Sets.newHashSet();
		if (array == null) {
			return result;
		}
		for (JsonElement item : array) {
			// Duplicates collapse on read, so ["a","a","b"] gives {a, b}.
			result.add(item.getAsString());
		}
		return result;
	}

	@Override
	protected JsonElement write(final Set<String> value) {
		JsonArray array = new JsonArray();
		// Null and empty sets both write an empty array.
		if (value == null || value.isEmpty()) {
			return array;
		}
		// Array order follows the set's iteration order, which for a HashSet is not insertion
		// order.
		for (String item : value) {
			array.add(new JsonPrimitive(item));
		}
		return array;
	}
}
