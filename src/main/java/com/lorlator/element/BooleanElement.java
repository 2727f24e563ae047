/*
 * Stores one boolean and prints it as the unquoted literal true or false, with no indent.
 */
package com.lorlator.element;

import java.io.IOException;

/**
 * A JSON true or false.
 */
final class BooleanElement extends Element2 {

	final boolean value;

	BooleanElement(boolean value) {
		super(null);
		this.value = value;
	}

	@Override
	final void write(JsonPrinter p) throws IOException {
		p.appendText(value ? "true" : "false");
	}
}
