/*
 * Holds a string key paired with a JsonValue in final fields; the of factories wrap a String or
 * Number through JsonValue.string or JsonValue.number, or take a ready JsonValue unchanged.
 */
package com.lorlator.json;

final public class Attribute2 {

    public final String key;
    public final JsonValue value;

    public static Attribute2 of(final String key, final String value) {
        return new Attribute2(key, JsonValue.string(value));
    }

    public static Attribute2 of(final String key, final JsonValue value) {
        return new Attribute2(key, value);
    }

    public static Attribute2 of(final String key, final Number value) {
        return new Attribute2(key, JsonValue.number(value));
    }

    public Attribute2(final String key, final JsonValue value) {
        super();
        this.key = key;
        this.value = value;
    }
}
