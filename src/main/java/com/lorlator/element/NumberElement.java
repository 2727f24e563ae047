/*
 * Wraps a Number as a JSON value.
 */
package com.lorlator.element;

import java.io.IOException;

/**
 * A JSON number.
 */
final class NumberElement extends Element2 {

	final Number number;

	NumberElement(Number number) {
		super(null);
		this.number = number;
	}

	@Override
	final void write(JsonPrinter p) throws IOException {
		// The number's toString text is written unquoted, as is.
		p.appendText(number.toString());
	}
}
