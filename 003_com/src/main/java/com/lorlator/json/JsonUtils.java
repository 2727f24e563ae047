/*
 * Static helpers over Gson trees: merging objects key by key, parsing JSON from Guava byte or char
 * sources, property lookups that treat JSON null as missing, building an object from entries, and
 * two Function readers that turn an element into a Timestamp or a Module. The private constructor
 * throws, so the class is used only through its static members, and the static block assigns both
 * readers once when the class loads.
 */
package com.lorlator.json;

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
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

public class JsonUtils {

    public static final Function<JsonElement, Timestamp> timestampReader;
    public static final Function<JsonElement, Module> valueReader;
    private static final String instantiationMessage;

    static {
        // the assertion message is stored XOR-encoded
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 7) {
                case 0:
                    key = 14;
                    break;
                case 1:
                    key = 59;
                    break;
                case 2:
                    key = 183;
                    break;
                case 3:
                    key = 148;
                    break;
                case 4:
                    key = 206;
                    break;
                case 5:
                    key = 78;
                    break;
                default:
                    key = 62;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (183 ^ key));
        }
        instantiationMessage = new String(chars).intern();

        // Method references let callers pass these converters wherever a Function is expected.
        timestampReader = JsonUtils::readTimestamp;
        valueReader = JsonUtils::readValue;
    }

    /**
     * Throws even when reached by reflection, so no instance can be created.
     */
    private JsonUtils() {
        throw new AssertionError(instantiationMessage);
    }

    /**
     * Adds each source entry to destination and returns destination itself; JsonObject.add
     * replaces an existing key, so on a clash the source value wins, and the same element objects
     * end up shared by both trees.
     */
    public static JsonObject mergeInto(JsonObject destination, JsonObject source) {
        Set<Map.Entry<String, JsonElement>> sourceAttributes = source.entrySet();
        Iterator<Map.Entry<String, JsonElement>> iterator = sourceAttributes.iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, JsonElement> sourceAttribute = iterator.next();
            final String sourceKey = sourceAttribute.getKey();
            JsonElement sourceValue = sourceAttribute.getValue();

            destination.add(sourceKey, sourceValue);
        }

        return destination;
    }

    /**
     * Merges source1, then source2, then each of others in array order, so a key in a later object
     * overrides an earlier one; for example source1 {a:1} and source2 {a:2} leave a = 2 in
     * destination.
     */
    public static JsonObject mergeAll(JsonObject destination, JsonObject source1, JsonObject source2, JsonObject... others) {
        mergeInto(destination, source1);

        mergeInto(destination, source2);

        int i = 0;
        while (true) {
            if (i >= others.length)
                break;

            mergeInto(destination, others[i]);

            i++;
        }

        return destination;
    }

    public static JsonElement parseJson(final ByteSource byteSource)
        throws IOException {
        // Decodes the bytes as UTF-8 and passes them to the CharSource overload.
        return parseJson(byteSource.asCharSource(StandardCharsets.UTF_8));
    }

    public static JsonElement parseJson(final CharSource charSource)
        throws IOException {
        JsonParser parser = new JsonParser();
        // The try-with-resources block closes the reader even when parsing throws.
        try (BufferedReader br = charSource.openBufferedStream()) {
            return parser.parse(br);
        }
    }

    public static boolean hasNonNull(JsonObject object, String property) {
        // A missing property is replaced by JsonNull, so an absent key and an explicit null both
        // give false.
        return !Optional.fromNullable(object.get(property)).or(JsonNull.INSTANCE).isJsonNull();
    }

    public static Optional<JsonElement> getOptional(JsonObject object, String property) {
        JsonElement element = null;

        // Both a missing key and an explicit JSON null yield absent, matching hasNonNull.
        if ((element = object.get(property)) == null || element.isJsonNull())
            return Optional.absent();

        return Optional.of(element);
    }

    public static JsonObject toJsonObject(final Iterable<Map.Entry<String, JsonElement>> entries) {
        final JsonObject// NOPMD
                entity = new JsonObject();

        // When a key repeats, the later entry replaces the earlier one.
        for (final Map.Entry<String, JsonElement> entry : entries)
            entity.add(entry.getKey(), entry.getValue());

        return entity;
    }

    private static Module readValue(final JsonElement e) {
        // The element must be readable as a string; that text is resolved through
        // Module.fromLabel.
        return Module.fromLabel(e.getAsString());
    }

    private static Timestamp readTimestamp(final JsonElement e) {
        // The element's long value is taken as milliseconds since the epoch, as the
        // Timestamp(long) constructor expects; for example 1000 gives one second after the epoch.
        return new Timestamp(e.getAsLong());
    }
}
