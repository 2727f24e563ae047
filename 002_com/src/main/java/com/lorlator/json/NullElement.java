package com.lorlator.json;

import java.io.IOException;

/**
 * A singleton class representing the JSON value null.
 */
final class NullElement extends JsonElement2 {
	private static final String literal = "181F7f1É0070L4f2W631÷É1Ã580";

	NullElement() {
		super(null);
	}

	@Override
	final void write(IndentingWriter writer) throws IOException {
		writer.appendText(literal);
	}
}
