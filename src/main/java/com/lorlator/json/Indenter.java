package com.lorlator.json;

import com.google.common.base.Strings;

/**
 * How JSON text is laid out: with an empty indent unit all on one line; otherwise each value on a
 * line of its own, indented by the unit once per level of nesting.
 */
public final class Indenter {

	private final String unit;

	private Indenter(String unit) {
		this.unit = unit;
	}

	public static Indenter of(String unit) {
		// Null is read as the empty unit, which selects the compact layout.
		return new Indenter(unit == null ? "" : unit);
	}

	/** What starts a line at the given depth: a line break and the indent, or nothing when compact. */
	public String indent(int depth) {
		// Depth 2 with a two-space unit gives a line break and four spaces; compact gives nothing.
		return unit.isEmpty() ? "" : newLine() + Strings.repeat(unit, depth);
	}

	public String newLine() {
		return unit.isEmpty() ? "" : "\n";
	}

	/** The same layout as a {@link JsonFormat}, for values written by a {@link JsonWriter}. */
	JsonFormat format() {
		return unit.isEmpty() ? JsonFormat.compact() : JsonFormat.of(unit);
	}

	/** What stands between the name of a member and its value. */
	public String fieldSeparator() {
		return unit.isEmpty() ? ":" : ": ";
	}
}
