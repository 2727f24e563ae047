/*
 * Sends name and value pairs as a URL-encoded form body: getContentType gives the form media type,
 * and writeTo has NameValuePair.append write the pairs as ASCII text.
 */
package com.lorlator.net;

import com.google.common.net.MediaType;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import javax.mail.internet.ContentType;

/**
 * Name and value pairs sent as a URL-encoded form body.
 */
final class FormContent extends Content {

	final Iterable<NameValuePair> pairs;

	FormContent(final Iterable<NameValuePair> pairs) {
		this.pairs = pairs;
	}

	@Override
	public ContentType getContentType() {
		return ContentTypes.toContentType(MediaType.FORM_DATA);
	}

	@Override
	public void writeTo(final OutputStream out) throws IOException {
		final Writer writer = new OutputStreamWriter(out, StandardCharsets.US_ASCII);
		NameValuePair.append(writer, pairs);
		// Flushing pushes the writer's buffered characters into the stream; the writer is left
		// unclosed, so the caller's stream stays open for the caller to close.
		writer.flush();
	}
}
