/*
 * Static helpers for Gson JSON trees: copying members between JsonObjects, parsing JSON from Guava
 * byte or char sources, testing or fetching members where a JSON null counts as missing, and two
 * reusable converters from elements to Timestamp and Module. mergeAll is built from repeated merge
 * calls into its first argument, and the class cannot be instantiated.
 */
package com.lorlator.content;

import com.google.common.base.Optional;
import com.google.common.io.ByteSource;
import com.google.common.io.CharSource;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorlator.appl.allocation.Module;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.util.Map;
import java.util.function.Function;

public class JsonUtils
{
    private static final String message;
    /**
     * Throws so that even a reflective call cannot create an instance.
     */
    private JsonUtils() {
        throw new AssertionError(JsonUtils.message);
    }
    
    /**
     * Copies members of jsonObject into o with JsonObject.add, so a key present in both ends up
     * with jsonObject's value; o is changed in place and returned, while jsonObject is left as it
     * was.
     */
    public static JsonObject merge(final JsonObject o, final JsonObject jsonObject) {
        final String[] keys = Condition.keys();
        for (final Map.Entry<String, JsonElement> entry : jsonObject.entrySet()) {
            o.add(entry.getKey(), entry.getValue());
            if (keys == null) {
                break;
            }
        }
        return o;
    }
    
    /**
     * Merges left to right into jsonObject, so later objects win on shared keys: with {a:1},
     * {a:2}, {b:3} and one extra {a:4}, the result holds a=4 and b=3.
     */
    public static JsonObject mergeAll(final JsonObject jsonObject, final JsonObject jsonObject2, final JsonObject jsonObject3, final JsonObject... array) {
        merge(jsonObject, jsonObject2);
        merge(jsonObject, jsonObject3);
        final String[] keys = Condition.keys();
        for (int i = 0; i < array.length; ++i) {
            merge(jsonObject, array[i]);
            if (keys == null) {
                break;
            }
        }
        return jsonObject;
    }
    
    /**
     * Bytes are always decoded as UTF-8 before parsing.
     */
    public static JsonElement readJson(final ByteSource byteSource) throws IOException {
        return readJson(byteSource.asCharSource(StandardCharsets.UTF_8));
    }
    
    public static JsonElement readJson(final CharSource charSource) throws IOException {
        final JsonParser jsonParser = new JsonParser();
        // The reader is closed by try-with-resources whether parsing returns normally or throws.
        try (final BufferedReader bufferedReader = charSource.openBufferedStream()) {
            return jsonParser.parse(bufferedReader);
        }
    }
    
    /**
     * A missing member is replaced by JsonNull, so both absence and an explicit JSON null give
     * false.
     */
    public static boolean hasNonNull(final JsonObject jsonObject, final String s) {
        return !Optional.fromNullable(jsonObject.get(s)).or(JsonNull.INSTANCE).isJsonNull();
    }
    
    /**
     * Same null rule as hasNonNull, returned as a Guava Optional; any other element, including an
     * empty string, array or object, counts as present.
     */
    public static Optional<JsonElement> getOptional(final JsonObject jsonObject, final String s) {
        final JsonElement value = jsonObject.get(s);
        if (value == null || value.isJsonNull()) {
            return Optional.absent();
        }
        return Optional.of(value);
    }
    
    /**
     * Entries are added in iteration order into a fresh object, so a repeated key keeps the value
     * of its last entry.
     */
    public static JsonObject toJsonObject(final Iterable<Map.Entry<String, JsonElement>> iterable) {
        final JsonObject jsonObject = new JsonObject();
        final String[] keys = Condition.keys();
        for (final Map.Entry<String, JsonElement> entry : iterable) {
            jsonObject.add(entry.getKey(), entry.getValue());
            if (keys == null) {
                break;
            }
        }
        return jsonObject;
    }
    
    /**
     * Reads the element as a string and resolves it with Module.fromKey.
     */
    private static Module readValue(final JsonElement jsonElement) {
        return Module.fromKey(jsonElement.getAsString());
    }
    
    /**
     * Treats the element's long value as milliseconds since the epoch, so 1500 gives one and a
     * half seconds past it.
     */
    private static Timestamp readTimestamp(final JsonElement jsonElement) {
        return new Timestamp(jsonElement.getAsLong());
    }
    
    /**
     * Public Function views of the private readers, assigned in the static initializer, so callers
     * can pass the conversions around without reaching the private methods.
     */
    public static final Function<JsonElement, Timestamp> timestampReader;
    public static final Function<JsonElement, Module> valueReader;
    
    static {
        // decodes the obfuscated string constant in place
        final char[] o = "".toCharArray();
        int n = 0;
        do {
            o[n] = (char)(o[n] ^ (83 ^ ((n % 7 != 0) ? ((n % 7 == 1) ? 26 : ((n % 7 == 2) ? 82 : ((n % 7 == 3) ? 156 : ((n % 7 == 4) ? 66 : ((n % 7 == 5) ? 106 : 160))))) : 128)));
            ++n;
        } while (n < o.length);
        message = new String(o).intern();
        timestampReader = JsonUtils::readTimestamp;
        valueReader = JsonUtils::readValue;
    }
}
