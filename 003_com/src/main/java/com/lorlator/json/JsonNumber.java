/*
 * Wraps a Number and writes its toString form unquoted as a JSON number.
 */
package com.lorlator.json;

import java.io.IOException;

final class JsonNumber extends JsonValue {

  final Number value;

  JsonNumber(final Number value) { this.value = value; }

  @Override
  final void writeTo(final JsonWriter writer) throws IOException { writer.write(value.toString()); }
}
