package com.lorlator.core.notify;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonPrimitive;
import com.lorlator.util.concurrent.task.Holder;

import java.sql.Timestamp;
import java.util.Optional;
import java.util.function.Function;

/**
 * The fields of a session notification's JSON data: each reads its value from a JSON object and
 * writes it back as a name and an element.
 */
final class NotificationJson {

	/**
	 * Each field reads its member from a JSON object and writes it back as a name and an element;
	 * absent members read as null.
	 */
	static final Holder<String> MODULE_KEY = new Field<>("moduleKey", JsonElement::getAsString, JsonPrimitive::new);
	static final Holder<Boolean> EVALUATED = new Field<>("evaluated", JsonElement::getAsBoolean, JsonPrimitive::new);
	static final Holder<String> CODE = new Field<>("code", JsonElement::getAsString, JsonPrimitive::new);
	static final Holder<Boolean> COMPLETED = new Field<>("completed", JsonElement::getAsBoolean, JsonPrimitive::new);
	static final Holder<Boolean> NOTIFIED = new Field<>("notified", JsonElement::getAsBoolean, JsonPrimitive::new);
	/** Kept as milliseconds since the epoch. */
	static final Holder<Timestamp> LAST_NOTIFIED = new Field<>("lastNotified",
			element -> new Timestamp(element.getAsLong()), value -> new JsonPrimitive(value.getTime()));

	private NotificationJson() {
	}

	/** A field whose value is absent (null) where the object has no element, or a null one, for it. */
	private static final class Field<T> extends Holder<T> {

		private final Function<JsonElement, T> reader;
		private final Function<T, JsonElement> writer;

		Field(String name, Function<JsonElement, T> reader, Function<T, JsonElement> writer) {
			super(name);
			this.reader = reader;
			this.writer = writer;
		}

		@Override
		protected T parse(Optional<JsonElement> element) {
			// An absent member and a JSON null both read as null.
			return element.filter(e -> !e.isJsonNull()).map(reader).orElse(null);
		}

		@Override
		protected JsonElement toJson(T value) {
			// Null is written as a JSON null, so the member is present rather than left out.
			return value == null ? JsonNull.INSTANCE : writer.apply(value);
		}
	}
}
