package com.lorlator.util.cache.factory;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonPrimitive;

/**
 * A JSON member holding a plain value: numbers and booleans as they are, anything else as its
 * text.
 */
public class Constant<T> extends Holder<T> {

	public Constant(String name) {
		super(name);
	}

	@Override
	protected JsonElement toJson(T value) {
		// Null becomes a JSON null member rather than a missing one.
		if (value == null) {
			return JsonNull.INSTANCE;
		}
		if (value instanceof Number) {
			return new JsonPrimitive((Number) value);
		}
		if (value instanceof Boolean) {
			return new JsonPrimitive((Boolean) value);
		}
		// Any other value, an enum for instance, is written as its toString text. fromJson is not
		// overridden, so reading throws.
		return new JsonPrimitive(value.toString());
	}
}
