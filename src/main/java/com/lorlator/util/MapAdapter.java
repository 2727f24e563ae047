package com.lorlator.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;

/**
 * A Gson deserializer for maps: reads a json object, or the array of [key, value] pairs written
 * for complex keys, into a map in document order, each key and value read as the declared type.
 */
public class MapAdapter<K, V> implements JsonDeserializer<Map<K, V>> {

	@Override
	@SuppressWarnings("unchecked")
	public Map<K, V> deserialize(final JsonElement json, final Type type, final JsonDeserializationContext context) throws JsonParseException {
		// A LinkedHashMap keeps document order; a repeated key keeps its first place but takes the
		// last value.
		final Map<K, V> map = new LinkedHashMap<K, V>();
		if (json == null || json.isJsonNull()) {
			// A null or a JSON null gives an empty map, never null.
			return map;
		}
		Type keyType = Object.class;
		Type valueType = Object.class;
		// A raw Map type carries no type arguments, so its keys and values are read as Object.
		if (type instanceof ParameterizedType) {
			final Type[] args = ((ParameterizedType) type).getActualTypeArguments();
			keyType = args[0];
			valueType = args[1];
		}
		if (json.isJsonArray()) {
			for (final JsonElement pair : json.getAsJsonArray()) {
				// In the complex-key form each element must be an array holding the key and then
				// the value; anything else throws.
				final JsonArray entry = pair.getAsJsonArray();
				map.put((K) context.deserialize(entry.get(0), keyType), (V) context.deserialize(entry.get(1), valueType));
			}
		} else {
			for (final Entry<String, JsonElement> entry : json.getAsJsonObject().entrySet()) {
				// JSON object keys are always strings, so each key is rewrapped and read as the
				// key type, e.g. "12" as an Integer.
				final K key = (K) context.deserialize(new JsonPrimitive(entry.getKey()), keyType);
				map.put(key, (V) context.deserialize(entry.getValue(), valueType));
			}
		}
		return map;
	}
}
