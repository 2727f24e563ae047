/*
 * Writes to a shared Appendable at a fixed indent depth. indented() yields a child writer one
 * level deeper over the same output and options.
 */
package com.lorlator.json;

import java.io.IOException;

final class IndentingWriter {
	private final Appendable out;
	private final int indentLevel;
	private final Indenter options;

	public IndentingWriter(Appendable out, int level, Indenter options) {
		this.out = out;
		this.indentLevel = level;
		this.options = options;
	}

	final void appendChar(char value) throws IOException {
		this.out.append(value);
	}

	final void appendIndent() throws IOException {
		this.out.append(options.indent(this.indentLevel));
	}

	final void appendText(CharSequence text) throws IOException {
		this.out.append(text);
	}

	final IndentingWriter indented() {
		return new IndentingWriter(this.out, this.indentLevel + 1, this.options);
	}

	/**
	 * Writes one key/value pair in this order: indent, quoted key through a JsonWriter at this
	 * depth, the options' field separator, then the value rendered through that same JsonWriter.
	 */
	final void write(Attribute2 me) throws IOException {
		this.appendIndent();
		JsonWriter json = new JsonWriter(this.out, this.indentLevel, this.options.format());
		JsonString.writeQuoted(me.key, json);
		this.appendText(this.options.fieldSeparator());
		me.value.writeTo(json);
	}
}
