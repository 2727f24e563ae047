/*
 * Converts between Gson JSON trees and Guava ListMultimaps. Serializing hands the multimap's asMap
 * view to Gson, so each key becomes a property holding the collection of its values. Deserializing
 * reads that shape back: a JSON object whose property values are arrays, rebuilt into a
 * LinkedListMultimap one value at a time. The key and value types come from the requested
 * parameterized type.
 */
package com.lorlator.util;

import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.ListMultimap;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.Map;
import java.util.Map.Entry;

/**
* A Gson serializer and deserializer for interchanging json
* and {@link ListMultimap}'s in either the serialize or deserialize cases.
* 
*/
public class MultimapJsonAdapter<K, V> implements JsonSerializer<ListMultimap<K, V>>, JsonDeserializer<ListMultimap<K, V>> {
	@Override
    public ListMultimap<K, V> deserialize(final JsonElement jsonElement, final Type type, final JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
		ListMultimap<K, V> ret = null;
		ret = LinkedListMultimap.create();
		// A raw type, or one without exactly two type arguments, yields an empty multimap rather
		// than an error.
		if (type instanceof ParameterizedType) {
			final ParameterizedType jsonType= (ParameterizedType)type;
			final Type[] parameterizedTypes= jsonType.getActualTypeArguments();
			if (parameterizedTypes.length == 2) {
				// Iterate the top level JsonObject
				final JsonObject jobject = jsonElement.getAsJsonObject();				
				for (Entry<String,JsonElement> jsonEntry : jobject.entrySet()) {
					// JSON property names are always strings, so the key is wrapped as a primitive
					// before being converted to K.
					final JsonPrimitive key = new JsonPrimitive(jsonEntry.getKey());
					final K k = (K) jsonDeserializationContext.deserialize(key, parameterizedTypes[0]);

					// Treat all the values as arrays, even the singleton cases
					final JsonArray jvals = jsonEntry.getValue().getAsJsonArray();
					for (JsonElement jval: jvals) {
						final V val = (V) jsonDeserializationContext.deserialize(jval, parameterizedTypes[1]);
						// LinkedListMultimap keeps insertion order, so each key's values stay in
						// array order.
						ret.put(k, val);
					}
				}
			}
		}
		return ret;
	}

	@Override
    public JsonElement serialize(final ListMultimap<K, V> src, final Type type, final JsonSerializationContext jsonSerializationContext) {
		final Map<K, Collection<V>> asMap = src.asMap();
		return jsonSerializationContext.serialize(asMap);
	}
}
