package com.lorlator.appl.organization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.lorlator.util.cache.factory.Holder;

import java.util.Set;

/**
 * A JSON member holding a set of strings, written as an array of the strings.
 */
class StringSetAttribute extends Holder<Set<String>> {

	StringSetAttribute(String name) {
		super(name);
	}

	@Override
	protected JsonElement encode(Set<String> values) {
		JsonArray array = new JsonArray();
		// A null set is written as an empty array, the same as an empty set; order follows the
		// set's iteration.
		if (values != null) {
			for (String value : values) {
				array.add(new JsonPrimitive(value));
			}
		}
		return array;
	}
}
