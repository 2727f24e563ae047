package com.lorlator.util.task.tracking;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonPrimitive;
import com.lorlator.util.tracking.Lazy;

import java.util.Optional;

/**
 * A text member of a task's JSON data: written as a JSON string, null as JSON null.
 */
public class StringCodec extends Lazy<String> {

	public StringCodec(String name) {
		super(name);
	}

	@Override
	protected JsonElement serialize(String value) {
		return value == null ? JsonNull.INSTANCE : new JsonPrimitive(value);
	}

	@Override
	protected String parse(Optional<JsonElement> element) {
		// An absent member and a JSON null both give null. A number or boolean comes back as its
		// text, and a JSON object throws.
		return element.filter(e -> !e.isJsonNull()).map(JsonElement::getAsString).orElse(null);
	}
}
