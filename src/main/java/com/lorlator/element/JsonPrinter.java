package com.lorlator.element;

import com.lorlator.json.Indenter;

import java.io.IOException;

/**
 * Writes the JSON text of elements to an appendable, at one depth of nesting, laid out by an
 * {@link Indenter}.
 */
final class JsonPrinter {

	private final Appendable out;
	private final int depth;
	private final Indenter indenter;

	JsonPrinter(Appendable out, int depth, Indenter indenter) {
		this.out = out;
		this.depth = depth;
		this.indenter = indenter;
	}

	void appendChar(char c) throws IOException {
		out.append(c);
	}

	void appendText(CharSequence text) throws IOException {
		out.append(text);
	}

	/** Starts a line at this depth, as the indenter lays it out. */
	void appendIndent() throws IOException {
		out.append(indenter.indent(depth));
	}

	/** A printer one level deeper, on the same output. */
	JsonPrinter indented() {
		// The depth is copied, not shared, so this printer keeps its level for the members that
		// follow.
		return new JsonPrinter(out, depth + 1, indenter);
	}

	/** Writes one member of an object on a line of its own: its quoted name, the separator, its value. */
	void writeNode(JsonNode node) throws IOException {
		// No comma is written here; a caller writing several members puts the separators between
		// them.
		appendIndent();
		StringElement.writeQuoted(node.name, this);
		appendText(indenter.fieldSeparator());
		node.value.write(this);
	}
}
