/*
 * Turns a JSON object or an array of [key, value] pairs into a Map, with keys and values decoded
 * by the Gson context as the map type's two type arguments. Subclasses pick the target map through
 * newMap. deserialize then fills it from per-thread HashMaps that a parallel stream builds and
 * merges. If the type carries no two type arguments, or the JSON is neither an object nor an
 * array, the new map is returned empty.
 */
package com.lorlator.util;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.StreamSupport;

public abstract class AbstractMapDeserializer<K, V> implements JsonDeserializer<Map<K, V>> {

	@Override
	public Map<K, V> deserialize(final JsonElement json, final Type type, final JsonDeserializationContext context) throws JsonParseException {

		final Map<K, V> result = newMap(type);

		// A null from newMap ends deserialization at once with a null result.
		if (result == null)
			return null;

		if (type instanceof ParameterizedType) {
			final Type[] typeParameters = ((ParameterizedType) type).getActualTypeArguments();
			// A raw Map or a type with any other argument count skips filling, so the map stays
			// empty. A repeated key leaves one entry, since put and putAll replace earlier values.
			if (typeParameters.length == 2)
				if (json.isJsonObject()) {
					// object form: each property name is a key
					result.putAll(json.getAsJsonObject().entrySet().parallelStream().collect(HashMap<K, V>::new, (accumulator, kv) -> putObjectEntry(context, typeParameters, accumulator, kv), HashMap<K, V>::putAll));
				} else if (json.isJsonArray()) {
					// array form: each element is a [key, value] pair
					result.putAll(StreamSupport.stream(json.getAsJsonArray().spliterator(), true).collect(HashMap<K, V>::new, (accumulator, kv) -> putArrayEntry(context, typeParameters, accumulator, kv), HashMap<K, V>::putAll));
				}
		}
		return result;
	}

	abstract Map<K, V> newMap(final Type type);

	/**
	 * Reads index 0 as the key and index 1 as the value. Extra elements are ignored, and an
	 * element with fewer than two items fails in get.
	 */
	private static <K, V> void putArrayEntry(JsonDeserializationContext context, Type[] typeParameters, HashMap<K, V> accumulator, JsonElement kv) {
		accumulator.put(context.<K>deserialize(kv.getAsJsonArray().get(0), typeParameters[0]), context.<V>deserialize(kv.getAsJsonArray().get(1), typeParameters[1]));
	}

	/**
	 * Property names are always strings, so each is wrapped as a JSON string primitive before
	 * being decoded as K, letting a key such as "42" become an Integer.
	 */
	private static <K, V> void putObjectEntry(JsonDeserializationContext context, Type[] typeParameters, HashMap<K, V> accumulator, Map.Entry<String, JsonElement> kv) {
		accumulator.put(context.<K>deserialize(new JsonPrimitive(kv.getKey()), typeParameters[0]), context.<V>deserialize(kv.getValue(), typeParameters[1]));
	}
}
