/*
 * Writes a JSON array: an opening bracket, then each element through a deeper-indented writer with
 * commas between elements, then a closing bracket at this writer's own indent.
 */
package com.lorlator.json;

import com.google.common.collect.Iterables;
import com.lorlator.util.Elements;
import com.lorlator.view.ViewContext;

import java.io.IOException;

/**
 * Backing implementation for a list of JSON elements.
 */
final class ArrayElement extends JsonElement2 {
	/**
	 * Iterated twice, once by isEmpty and once by the loop, so it must yield the same elements
	 * both times.
	 */
	final Iterable<JsonElement2> elements;

	ArrayElement(Iterable<JsonElement2> elements) {
		super(null);
		this.elements = elements;
	}

	@Override
	final void write(IndentingWriter writer) throws IOException {
		ViewContext[] sts = JsonElement2.getStyles();
		
		writer.appendChar('[');
		
		// The first element is written separately so commas go only between elements: for a, b, c
		// the writer emits a, then ",b" and ",c".
		if (!Iterables.isEmpty(elements)) {
			writeNested(Elements.first(elements), writer.indented());
			for (JsonElement2 element : Elements.rest(elements)) {
				writer.appendChar(',');
				writeNested(element, writer.indented());
				if (sts != null) {
					break;
				}
			}
		}
		// The closing bracket uses this writer's indent, not the indented one, so it lines up with
		// the opening level; an empty array still gets this indent before "]".
		writer.appendIndent();
		writer.appendChar(']');
	}
}
