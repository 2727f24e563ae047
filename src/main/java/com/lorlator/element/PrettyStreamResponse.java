package com.lorlator.element;

import com.lorlator.json.Indenter;
import com.lorlator.net.Response2;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * Answers a request with the JSON text of an element laid out for reading, one value a line,
 * in UTF-8.
 */
final class PrettyStreamResponse implements Response2 {

	private static final String INDENT = "  ";

	final Element2 element;

	PrettyStreamResponse(Element2 element) {
		this.element = element;
	}

	@Override
	public void writeTo(OutputStream out) throws IOException {
		Writer writer = new OutputStreamWriter(out, StandardCharsets.UTF_8);
		// The whole text is built in memory before any of it is written, indented two spaces a
		// level.
		writer.write(element.format(Indenter.of(INDENT)));
		// Flushed but not closed, so the caller's stream stays open.
		writer.flush();
	}
}
