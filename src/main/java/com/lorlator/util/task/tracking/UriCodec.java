package com.lorlator.util.task.tracking;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonPrimitive;
import com.lorlator.util.tracking.Lazy;

import java.net.URI;
import java.util.Optional;

/**
 * An address member of a task's JSON data: written as the text of the URI, null as JSON null.
 */
public class UriCodec extends Lazy<URI> {

	public UriCodec(String name) {
		super(name);
	}

	@Override
	protected JsonElement serialize(URI value) {
		// toString and URI.create round-trip the text of the URI.
		return value == null ? JsonNull.INSTANCE : new JsonPrimitive(value.toString());
	}

	@Override
	protected URI parse(Optional<JsonElement> element) {
		// URI.create throws IllegalArgumentException when the text is not a valid URI.
		return element.filter(e -> !e.isJsonNull()).map(e -> URI.create(e.getAsString())).orElse(null);
	}
}
