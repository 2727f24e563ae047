/*
 * Holds one boolean and writes it as the JSON literal true or false.
 */
package com.lorlator.json;

import java.io.IOException;

final class JsonBoolean extends JsonValue {

  final boolean value;

  JsonBoolean(final boolean value) { this.value = value; }

  @Override
  final void writeTo(final JsonWriter writer) throws IOException { writer.write(Boolean.toString(value)); }
}
