package com.lorlator.util.cache.factory;

import com.google.gson.JsonElement;
import com.lorlator.util.tracking.Lazy;

import java.util.Map;
import java.util.Optional;

/**
 * A named member of a JSON object (see {@link Lazy}). Subclasses give the conversion either as
 * encode and decode or as toJson and fromJson.
 */
public abstract class Holder<T> extends Lazy<T> {

	protected Holder(String name) {
		super(name);
	}

	/** The member for the given value, to go into a JSON object. */
	public Map.Entry<String, JsonElement> resolve(T value) {
		// resolve and convert are the same.
		return toEntry(value);
	}

	/** The member for the given value, to go into a JSON object. */
	public Map.Entry<String, JsonElement> convert(T value) {
		return toEntry(value);
	}

	@Override
	protected JsonElement serialize(T value) {
		// serialize calls encode, which calls toJson, so a subclass may override either level.
		return encode(value);
	}

	@Override
	protected T parse(Optional<JsonElement> element) {
		return decode(element);
	}

	protected JsonElement encode(T value) {
		return toJson(value);
	}

	protected T decode(Optional<JsonElement> element) {
		return fromJson(element);
	}

	protected JsonElement toJson(T value) {
		// Reached only when a subclass overrides neither encode nor toJson; the message names the
		// class and the member.
		throw new UnsupportedOperationException(getClass().getName() + " does not write \"" + getName() + "\"");
	}

	protected T fromJson(Optional<JsonElement> element) {
		throw new UnsupportedOperationException(getClass().getName() + " does not read \"" + getName() + "\"");
	}
}
