package com.lorlator.element;

import com.lorlator.net.Response2;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * Answers a request with the JSON text of an element, in UTF-8.
 */
final class StreamResponse implements Response2 {

	final Element2 element;

	StreamResponse(Element2 element) {
		this.element = element;
	}

	@Override
	public void writeTo(OutputStream out) throws IOException {
		Writer writer = new OutputStreamWriter(out, StandardCharsets.UTF_8);
		element.writeTo(writer);
		// Flushed so the encoder's buffered bytes reach the stream; it is not closed, which leaves
		// the stream to the caller.
		writer.flush();
	}
}
