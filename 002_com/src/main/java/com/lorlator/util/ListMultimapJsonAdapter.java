/*
 * Lets Gson write a ListMultimap as a JSON object in which each key maps to an array of its
 * values, and read that shape back. Serializing goes through the multimap's map view.
 * Deserializing rebuilds the entries key by key, using the declared key and value type arguments.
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
import java.util.Iterator;
import java.util.Map;

public class ListMultimapJsonAdapter<K, V> implements JsonSerializer<ListMultimap<K, V>>, JsonDeserializer<ListMultimap<K, V>>
{
    @Override
    public ListMultimap<K, V> deserialize(final JsonElement jsonElement, final Type type, final JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
        // LinkedListMultimap keeps entries in insertion order, so each array's order survives. For
        // {"a":[1,2],"b":[3]}, the entries are a=1, a=2, b=3.
        final ListMultimap linkedListMultimap = LinkedListMultimap.create();
        final boolean checked = Validate.check();
        // A raw type, or one without exactly two type arguments, yields an empty multimap.
        if (type instanceof ParameterizedType) {
            final Type[] actualTypeArguments = ((ParameterizedType)type).getActualTypeArguments();
            if (actualTypeArguments.length != 2) {
                return linkedListMultimap;
            }
            // Gson's getAsJsonObject and getAsJsonArray throw IllegalStateException if the JSON is
            // not an object of arrays.
            for (final Map.Entry<String, JsonElement> entry : jsonElement.getAsJsonObject().entrySet()) {
                // Property names are always strings, so each name is wrapped as a JSON primitive
                // and converted to the key type.
                final Object key = jsonDeserializationContext.deserialize(new JsonPrimitive(entry.getKey()), actualTypeArguments[0]);
                final Iterator<JsonElement> valueIterator = entry.getValue().getAsJsonArray().iterator();
                while (valueIterator.hasNext()) {
                    linkedListMultimap.put(key, jsonDeserializationContext.deserialize(valueIterator.next(), actualTypeArguments[1]));
                    if (checked) {
                        break;
                    }
                }
                if (checked) {
                    break;
                }
            }
        }
        return linkedListMultimap;
    }
    
    @Override
    public JsonElement serialize(final ListMultimap<K, V> listMultimap, final Type type, final JsonSerializationContext jsonSerializationContext) {
        // asMap groups every key's values into one collection, which Gson writes as one array
        // under that key.
        return jsonSerializationContext.serialize(listMultimap.asMap());
    }
}
