package com.lorlator.util.tracking;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.AbstractMap;
import java.util.Map;
import java.util.Optional;

/**
 * A named member of a JSON object and how its value is written and read, so that a value is
 * turned into JSON only when an object is built and back only when it is read. Subclasses give
 * the conversion, either as toJsonElement and fromJsonElement or as serialize and parse.
 */
public abstract class Lazy<T> {

	private final String name;

	protected Lazy(String name) {
		this.name = name;
	}

	/** The name of the member. */
	public String getName() {
		return name;
	}

	/** The member for the given value, to go into a JSON object. */
	public Map.Entry<String, JsonElement> toEntry(T value) {
		// The value, null included, goes to toJsonElement unchanged.
		return new AbstractMap.SimpleImmutableEntry<>(name, toJsonElement(value));
	}

	/** The value of the member in the given object (which may lack it). */
	public T read(JsonObject json) {
		// A null object and a missing member both give an empty Optional. A member set to JSON
		// null gives a present JsonNull, so parse must handle both.
		return fromJsonElement(Optional.ofNullable(json == null ? null : json.get(name)));
	}

	/**
	 * Subclasses override this pair or serialize and parse. A subclass that overrides neither
	 * throws UnsupportedOperationException, naming the class and member, at first use.
	 */
	protected JsonElement toJsonElement(T value) {
		return serialize(value);
	}

	protected T fromJsonElement(Optional<JsonElement> element) {
		return parse(element);
	}

	protected JsonElement serialize(T value) {
		throw new UnsupportedOperationException(getClass().getName() + " does not write \"" + name + "\"");
	}

	protected T parse(Optional<JsonElement> element) {
		throw new UnsupportedOperationException(getClass().getName() + " does not read \"" + name + "\"");
	}
}
