/*
 * Holds a JSON string value and writes it quoted and escaped; JsonWriter also calls writeQuoted
 * for member keys.
 */
package com.lorlator.json;

import java.io.IOException;

/**
 * Represents a JSON string.
 */
final class JsonString extends JsonValue {

  final CharSequence value;

  JsonString(final CharSequence value) { this.value = value; }

  @Override
  void writeTo(final JsonWriter writer) throws IOException { writeQuoted(value, writer); }

  /** Writes the text in double quotes, with the characters JSON does not allow plain escaped. */
  static void writeQuoted(final CharSequence text, final JsonWriter writer) throws IOException {
    // Two extra chars for the quotes; escapes may grow the buffer further.
    final StringBuilder sb = new StringBuilder(text.length() + 2);
    sb.append('"');
    for (int i = 0; i < text.length(); i++) {
      final char c = text.charAt(i);
      switch (c) {
        case '"': sb.append("\\\""); break;
        case '\\': sb.append("\\\\"); break;
        case '\n': sb.append("\\n"); break;
        case '\r': sb.append("\\r"); break;
        case '\t': sb.append("\\t"); break;
        case '\b': sb.append("\\b"); break;
        case '\f': sb.append("\\f"); break;
        default:
          if (c < 0x20 || c == '\u2028' || c == '\u2029') {
            sb.append(String.format("\\u%04x", (int) c));
          } else {
            sb.append(c);
          }
      }
    }
    sb.append('"');
    // The whole quoted text goes to the writer in one call.
    writer.write(sb);
  }
}
