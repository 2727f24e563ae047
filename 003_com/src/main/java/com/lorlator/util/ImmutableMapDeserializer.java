package com.lorlator.util;

import com.google.common.collect.ImmutableMap;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * Builds a HashMap through the parent's parallel fill, then returns an immutable Guava copy of it.
 */
public class ImmutableMapDeserializer<K, V> extends AbstractMapDeserializer<K, V> {

	@Override
	public Map<K, V> deserialize(final JsonElement json, final Type type, final JsonDeserializationContext context) throws JsonParseException {

		// Guava's copyOf throws on null keys or values. The copy keeps the HashMap's iteration
		// order, not the JSON order.
		return ImmutableMap.copyOf(super.deserialize(json, type, context));
	}

	@Override
	Map<K, V> newMap(final Type type) {
		return new HashMap<K, V>();
	}

}
