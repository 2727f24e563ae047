package com.lorlator.json;

import java.io.IOException;

/**
 * Writes JSON text to an appendable at one depth of nesting, laid out by a {@link JsonFormat}.
 */
final class JsonWriter {

  private final Appendable out;
  private final int depth;
  private final JsonFormat format;

  /**
   * Depth counts levels of nesting; nested writers share this output and format.
   */
  JsonWriter(final Appendable out, final int depth, final JsonFormat format) {
    this.out = out;
    this.depth = depth;
    this.format = format;
  }

  void write(final char c) throws IOException { out.append(c); }

  void write(final CharSequence text) throws IOException { out.append(text); }

  /** A writer one level deeper, on the same output. */
  JsonWriter nested() { return new JsonWriter(out, depth + 1, format); }

  /** Starts a new line indented to this depth, as the format lays it out. */
  void newline() throws IOException {
    // The separator comes first, so a compact format adds nothing and an indenting one breaks the
    // line before indenting.
    out.append(format.separator());
    out.append(format.indent(depth));
  }

  /** Writes one member of an object on a line of its own: the key, a colon, the value. */
  void writeAttribute(final Attribute2 attribute) throws IOException {
    // Each member starts on its own line at this writer's depth.
    newline();
    JsonString.writeQuoted(attribute.key, this);
    write(':');
    (attribute.value == null ? JsonValue.NULL : attribute.value).writeTo(this);
  }
}
