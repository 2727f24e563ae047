/*
 * Sends a JSON value as a response body: it reports the JSON UTF-8 media type and encodes the
 * value as UTF-8 onto the stream.
 */
package com.lorlator.json;

import com.google.common.net.MediaType;
import com.lorlator.net.Content;
import com.lorlator.net.ContentTypes;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import javax.mail.internet.ContentType;

/**
 * A JSON value sent as the body of an answer, in UTF-8.
 */
class ReaderContent extends Content {

  final JsonValue value;

  ReaderContent(final JsonValue value) { this.value = value; }

  @Override
  public ContentType getContentType() { return ContentTypes.toContentType(MediaType.JSON_UTF_8); }

  @Override
  public void writeTo(final OutputStream out) throws IOException {
    final Writer writer = new OutputStreamWriter(out, StandardCharsets.UTF_8);
    value.writeTo(writer);
    // Flushes buffered chars into out without closing it, so the caller still closes the stream.
    writer.flush();
  }
}
