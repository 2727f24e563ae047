/*
 * Gson adapter that takes the element's string form and parses it with OffsetDateTime.parse, which
 * needs ISO-8601 text with an offset and throws DateTimeParseException on anything else.
 */
package com.lorlator.rusticiengine;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.time.OffsetDateTime;

class OffsetDateTimeDeserializer
implements JsonDeserializer<OffsetDateTime> {
  final ClientOwner owner;
  OffsetDateTimeDeserializer(ClientOwner owner) {
    this.owner = owner;
  }

  @Override
  public OffsetDateTime deserialize(
      JsonElement json, Type typeOfT, JsonDeserializationContext context)
          throws JsonParseException {
    return OffsetDateTime.parse(json.getAsString());
  }
}
