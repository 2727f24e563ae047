/*
 * Writes a character sequence as a quoted JSON string; the static writeQuoted can quote any
 * sequence onto a printer.
 */
package com.lorlator.element;

import java.io.IOException;

/**
 * A JSON string: the text quoted, with quotes, backslashes and control characters escaped.
 */
final class StringElement extends Element2 {

	final CharSequence text;

	StringElement(CharSequence text) {
		super(null);
		this.text = text;
	}

	@Override
	final void write(JsonPrinter p) throws IOException {
		writeQuoted(text, p);
	}

	static void writeQuoted(CharSequence s, JsonPrinter p) throws IOException {
		p.appendChar('"');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '"':
				p.appendText("\\\"");
				break;
			case '\\':
				p.appendText("\\\\");
				break;
			case '\n':
				p.appendText("\\n");
				break;
			case '\r':
				p.appendText("\\r");
				break;
			case '\t':
				p.appendText("\\t");
				break;
			case '\b':
				p.appendText("\\b");
				break;
			case '\f':
				p.appendText("\\f");
				break;
			default:
				if (c < 0x20 || c == '\u2028' || c == '\u2029') {
					p.appendText(String.format("\\u%04x", (int) c));
				} else {
					p.appendChar(c);
				}
			}
		}
		p.appendChar('"');
	}
}
