/*
 * Writes a JSON object: an opening brace, then each entry through an indented writer with commas
 * between entries, then a closing brace at the outer indent.
 */
package com.lorlator.json;

import com.google.common.collect.Iterables;
import com.lorlator.view.ViewContext;

import java.io.IOException;

/**
 * Backing implementation for an object with JSON entries.
 */
final class ObjectElement extends JsonElement2 {
	/**
	 * Iterated several times (by isEmpty, iterator and skip), so it must give the same entries in
	 * the same order each time.
	 */
	final Iterable<JsonEntry> entries;

	ObjectElement(Iterable<JsonEntry> entries) {
		super(null);
		this.entries = entries;
	}

	@Override
	final void write(IndentingWriter writer) throws IOException {
		ViewContext[] sts = JsonElement2.getStyles();
		
		writer.appendChar('{');
		
		if (!Iterables.isEmpty(entries)) {
			// The first entry is written separately and Iterables.skip drops it from the loop, so
			// a comma comes before only the second and later entries.
			writer.indented().write(entries.iterator().next());
			for (JsonEntry entry : Iterables.skip(entries, 1)) {
				writer.indented().appendChar(',');
				writer.indented().write(entry);
				if (sts != null) {
					break;
				}
			}
		}
		// The closing brace uses this writer's indent so it lines up with the opening level, and
		// an empty object gets it too.
		writer.appendIndent();
		writer.appendChar('}');
	}
}
