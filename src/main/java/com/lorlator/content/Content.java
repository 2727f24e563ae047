package com.lorlator.content;

import com.google.gson.JsonPrimitive;

import java.io.IOException;

/**
 * A value of the JSON content the pages are given: it writes itself through a
 * {@link JsonPrinter}.
 */
public abstract class Content {

	abstract void visit(JsonPrinter printer) throws IOException;

	/**
	 * A text value, written as a JSON string (quoted and escaped); null is written as null.
	 */
	public static Content text(final String value) {
		return new Text(value);
	}

	private static final class Text extends Content {
		private final String value;

		Text(final String value) {
			this.value = value;
		}

		@Override
		void visit(final JsonPrinter printer) throws IOException {
			printer.write(value == null ? "null" : new JsonPrimitive(value).toString());
		}
	}
}
