/*
 * Reads a context activities JSON object into TincanJsonContextActivities. It looks up each
 * ContextActivityType's property name in turn and accepts either a single activity object or an
 * array of them. Both forms are stored as a list, so readers see one shape.
 */
package com.lorlator.appl.tincan.json.deserializer;

import com.google.common.collect.Lists;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.lorlator.appl.tincan.json.TincanJsonContextActivities;
import com.lorlator.appl.tincan.json.TincanJsonObject;
import com.lorlator.appl.tincan.ContextActivityType;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.List;

public class ContextActivitiesDeserializer implements JsonDeserializer<TincanJsonContextActivities> {

  @Override
  public TincanJsonContextActivities deserialize(JsonElement json, Type typeOfT,
      JsonDeserializationContext context) throws JsonParseException {
    TincanJsonContextActivities activities = new TincanJsonContextActivities();
    // Throws IllegalStateException if the element is not a JSON object.
    JsonObject object = json.getAsJsonObject();
    for (ContextActivityType p: ContextActivityType.values()) {
      deserializeActivities(p.getPropertyName(), context, activities, object);
    }
    return activities;
  }

  private void deserializeActivities(
      String propertyName,
      JsonDeserializationContext context,
      TincanJsonContextActivities activities,
      JsonObject object) {
    // An absent property and a JSON null are treated alike. The type is left unset, so
    // getActivities later returns null for it.
    if (!object.has(propertyName)) {
      return;
    }
    if (object.get(propertyName).isJsonNull()) {
      return;
    }
    // a single activity object is stored as a one-element list
    if (object.get(propertyName).isJsonObject()) {
      TincanJsonObject activity = context.deserialize(
          object.get(propertyName).getAsJsonObject(), TincanJsonObject.class);
      List<TincanJsonObject> list = Lists.newArrayList(Collections.singleton(activity));
      // The property name is mapped back to its type so that the list is stored under the type
      // that produced the name.
      activities.setActivities(ContextActivityType.fromPropertyName(propertyName), list);
      return;
    }
    // A property holding a string or number matches no branch and is silently skipped. In an
    // array, each element must be an object, or getAsJsonObject throws. For example, an array of
    // two objects becomes a two-element list.
    if (object.get(propertyName).isJsonArray()) {
      JsonArray array =object.get(propertyName).getAsJsonArray();
      List<TincanJsonObject> list = Lists.newArrayList();
      for (int i=0; i<array.size(); i++) {
        TincanJsonObject activity = context.deserialize(
            array.get(i).getAsJsonObject(), TincanJsonObject.class);
        list.add(activity);
      }
      activities.setActivities(ContextActivityType.fromPropertyName(propertyName), list);
      return;
    }
  }

}
