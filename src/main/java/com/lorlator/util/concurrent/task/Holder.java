package com.lorlator.util.concurrent.task;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.AbstractMap;
import java.util.Map;
import java.util.Optional;

/**
 * A value kept under a name in a JSON object: subclasses turn the value into JSON and read it back
 * from the element found under the name (empty when the object has none).
 */
public abstract class Holder<T> {

	private final String name;

	protected Holder(String name) {
		this.name = name;
	}

	/** The name the value is kept under. */
	public String getName() {
		return name;
	}

	protected abstract T parse(Optional<JsonElement> element);

	protected abstract JsonElement toJson(T value);

	/** The value kept under the name in the object. */
	public T read(JsonObject object) {
		// A missing name gives an empty Optional, but a name stored with a JSON null gives a
		// present JsonNull.
		return parse(Optional.ofNullable(object.get(name)));
	}

	/** The name with the value as JSON, to be added to an object. */
	public Map.Entry<String, JsonElement> toEntry(T value) {
		// The entry cannot be changed. toJson runs anew on every call.
		return new AbstractMap.SimpleImmutableEntry<String, JsonElement>(name, toJson(value));
	}
}
