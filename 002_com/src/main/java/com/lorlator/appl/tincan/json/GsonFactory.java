/*
 * Builds a Gson whose only custom adapters read and write TincanJsonContextActivities; every other
 * type uses Gson's default reflective field mapping.
 */
package com.lorlator.appl.tincan.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lorlator.appl.tincan.json.deserializer.ContextActivitiesDeserializer;
import com.lorlator.appl.tincan.json.serializer.ContextActivitiesSerializer;

public class GsonFactory {
  
  public static Gson create() {
    GsonBuilder builder = new GsonBuilder();
    builder.registerTypeAdapter(TincanJsonContextActivities.class, new ContextActivitiesDeserializer());
    // The deserializer and serializer are registered separately for the same class, and each
    // covers one direction.
    builder.registerTypeAdapter(TincanJsonContextActivities.class, new ContextActivitiesSerializer());
    return builder.create();
  }
  
}
