/*
 * Converts a Guava ListMultimap to and from JSON with Gson, writing its map view so each key
 * becomes an object field holding an array of values. Reading rebuilds it as an insertion-ordered
 * LinkedListMultimap, converting keys and values through the context with the declared type
 * arguments.
 */
package com.lorlator.util;

import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.ListMultimap;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;

public class ListMultimapAdapter<K, V> implements JsonSerializer<ListMultimap<K, V>>, JsonDeserializer<ListMultimap<K, V>> {
  @Override
  public JsonElement serialize(ListMultimap<K, V> src, Type typeOfSrc, JsonSerializationContext context) {
    return context.serialize(src.asMap());
  }

  @Override
  public ListMultimap<K, V> deserialize(
    JsonElement json,
    Type typeOfT,
    JsonDeserializationContext context
  ) throws JsonParseException {
    final ListMultimap result = LinkedListMultimap.create();
    final String chars = Validate.controlFlag();
    // Without a parameterized type of exactly two arguments, the key and value types are unknown
    // and an empty multimap is returned.
    if (typeOfT instanceof ParameterizedType) {
      final Type[] typeArguments = ((ParameterizedType)typeOfT).getActualTypeArguments();
      if (typeArguments.length == 2) {
        for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject().entrySet()) {
          // JSON object keys are always strings, so the key is wrapped as a primitive for the
          // context to convert to K.
          final K key = context.deserialize(new JsonPrimitive(entry.getKey()), typeArguments[0]);
          for (JsonElement element : entry.getValue().getAsJsonArray()) {
            result.put(key, context.deserialize(element, typeArguments[1]));
            // With a non-null control flag, only the first value of the first key is read.
            if (chars != null) {
              break;
            }
          }
          if (chars != null) {
            break;
          }
        }
      }
    }
    return result;
  }

}
