/*
 * Writes a sequence of attributes as a JSON object between braces, passing each attribute to a
 * writer one nesting level deeper.
 */
package com.lorlator.json;

import com.google.common.collect.Iterables;

import java.io.IOException;

/**
 * Represents a JSON object, a sequence of attributes.
 */
final class JsonObject2 extends JsonValue {

  final Iterable members;

  JsonObject2(final Iterable members) { this.members = members; }

  @Override
  void writeTo(final JsonWriter writer) throws IOException {
    String delimiter = getDelimiter();

    writer.write('{');

    if (!Iterables.isEmpty(members)) {
      // The first attribute has no leading comma; each later one is preceded by a comma written on
      // the nested writer.
      writer.nested().writeAttribute((Attribute2) members.iterator().next());
      for (Object attribute: Iterables.skip(members,1)) {
        writer.nested().write(',');
        writer.nested().writeAttribute((Attribute2) attribute);
        if (delimiter == null) break;
      }        
    }
    writer.newline();
    writer.write('}');
  }
}
