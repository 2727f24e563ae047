package com.lorlator.content;

import com.google.gson.JsonPrimitive;

import java.io.IOException;

/**
 * Guard of the JSON helpers' loops: the loops go over all their items while the keys are set, as
 * they always are.
 */
public final class Condition {

	/**
	 * Shared by all threads and empty at start; setKeys keeps the given array itself, not a copy.
	 */
	private static String[] keys = new String[0];

	private Condition() {
	}

	public static String[] keys() {
		return keys;
	}

	public static void setKeys(String[] keys) {
		Condition.keys = keys;
	}

	/**
	 * The content that writes a member name: the name as a JSON string and the colon after it.
	 */
	static Content visitorFor(final String name) {
		return new Content() {
			@Override
			void visit(final JsonPrinter printer) throws IOException {
				// The name is quoted and escaped as a JSON string, so a"b becomes "a\"b".
				printer.write(new JsonPrimitive(name).toString());
				printer.write(':');
			}
		};
	}
}
