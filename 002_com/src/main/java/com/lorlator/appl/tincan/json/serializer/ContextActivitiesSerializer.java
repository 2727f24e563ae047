/*
 * Writes TincanJsonContextActivities as a JSON object with one property per ContextActivityType.
 * Each stored list is written as an array, even when it was read from a single object.
 */
package com.lorlator.appl.tincan.json.serializer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.lorlator.appl.tincan.json.TincanJsonContextActivities;
import com.lorlator.appl.tincan.ContextActivityType;

import java.lang.reflect.Type;

public class ContextActivitiesSerializer implements JsonSerializer<TincanJsonContextActivities> {

  @Override
  public JsonElement serialize(TincanJsonContextActivities src, Type typeOfSrc, 
      JsonSerializationContext context) {
    JsonObject object = new JsonObject();
    for (ContextActivityType type: ContextActivityType.values()) {
      // A type with no list serializes as null and is added as a JSON null member.
      object.add(type.getPropertyName(), context.serialize(src.getActivities(type)));
    }
    return object;
  }

}
