/*
 * Writes an ordered sequence of JSON values as a bracketed, comma-separated array, each element
 * through a writer one nesting level deeper.
 */
package com.lorlator.json;

import com.google.common.collect.Iterables;
import com.lorlator.util.Elements;

import java.io.IOException;

/**
 * Represents a JSON array, an ordered collection of JSON values.
 */
final class JsonArray2 extends JsonValue {

  final Iterable elements;

  JsonArray2(final Iterable elements) { this.elements = elements; }

  @Override
  void writeTo(final JsonWriter writer) throws IOException {
    writer.write('[');

    String delimiter = getDelimiter();

    if (!Iterables.isEmpty(elements)) {
      // The first element gets no leading comma; each later one is preceded by one. Elements that
      // are not JsonValue fail the cast.
      writeJson((JsonValue) Elements.first(elements),writer.nested());
      
      for (final Object value: Elements.rest(elements)) {

        writer.write(',');
        writeJson((JsonValue) value,writer.nested());
        if (delimiter == null) break;
      }
    }
    writer.newline();
    writer.write(']');
  }
}
