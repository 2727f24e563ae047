package com.lorlator.core.notify;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.lorlator.appl.allocation.EnrollmentStatus;
import com.lorlator.core.data.AccessLevel;
import com.lorlator.util.cache.factory.Holder;
import com.lorlator.util.tracking.Lazy;

import java.sql.Timestamp;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;

/**
 * The members of a new active session notification's JSON data: the key and mode of the task,
 * its items, and the members of each item.
 */
public final class NotificationFields {

    /**
     * Each Field reads its member from an item's object and writes it back as a name and an
     * element.
     */
    static final Field<String> ID = new Field<>(new Value<>("id", JsonElement::getAsString, JsonPrimitive::new));
    static final Field<Boolean> ACTIVE = new Field<>(new Value<>("active", JsonElement::getAsBoolean, JsonPrimitive::new));
    /** Kept as the status code. */
    static final Field<EnrollmentStatus> SESSION_ID = new Field<>(new Value<>("sessionId",
            element -> EnrollmentStatus.fromCode(element.getAsInt()), value -> new JsonPrimitive(value.ordinal())));
    /** Kept as the status code. */
    static final Field<EnrollmentStatus> MODULE_ID = new Field<>(new Value<>("moduleId",
            element -> EnrollmentStatus.fromCode(element.getAsInt()), value -> new JsonPrimitive(value.ordinal())));
    /** Kept as milliseconds since the epoch. */
    static final Field<Timestamp> TITLE = new Field<>(new Value<>("title",
            element -> new Timestamp(element.getAsLong()), value -> new JsonPrimitive(value.getTime())));
    static final Field<Set<String>> TYPE = new Field<>(new StringSetJsonAdapter("type"));

    public static final Holder<String> KEY = new Value<>("key", JsonElement::getAsString, JsonPrimitive::new);
    public static final Holder<AccessLevel> MODE = new NotificationModeJsonAdapter("mode");
    public static final Holder<List<NotificationItem>> ITEMS = new NotificationItemListJsonAdapter("items");

    private NotificationFields() {
    }

    /** The JSON data of a task for the given key, mode and items. */
    public static JsonObject create(String key, AccessLevel mode, List<NotificationItem> items) {
        // Members are added in this order: key, mode, items.
        JsonObject json = new JsonObject();
        add(json, KEY.toEntry(key));
        add(json, MODE.toEntry(mode));
        add(json, ITEMS.toEntry(items));
        return json;
    }

    private static void add(JsonObject json, Map.Entry<String, JsonElement> entry) {
        // JsonObject.add replaces any earlier member of the same name.
        json.add(entry.getKey(), entry.getValue());
    }

    /** A member of an item: read from an item's object, or given as a name and an element. */
    static final class Field<T> {

        private final Lazy<T> member;

        Field(Lazy<T> member) {
            this.member = member;
        }

        T read(JsonObject json) {
            return member.read(json);
        }

        Map.Entry<String, JsonElement> entry(T value) {
            return member.toEntry(value);
        }
    }

    /** A member whose value is absent (null) where the object has no element, or a null one, for it. */
    private static final class Value<T> extends Holder<T> {

        private final Function<JsonElement, T> reader;
        private final Function<T, JsonElement> writer;

        Value(String name, Function<JsonElement, T> reader, Function<T, JsonElement> writer) {
            super(name);
            this.reader = reader;
            this.writer = writer;
        }

        @Override
        protected T decode(Optional<JsonElement> element) {
            // An absent member and a JSON null both read as null, so callers cannot tell them
            // apart.
            return element.filter(e -> !e.isJsonNull()).map(reader).orElse(null);
        }

        @Override
        protected JsonElement encode(T value) {
            // Null is written as a JSON null, so the member is present rather than left out.
            return value == null ? JsonNull.INSTANCE : writer.apply(value);
        }
    }
}
