/*
 * Builds the Gson used to read and write these beans. A custom deserializer and serializer are
 * registered for TincanJsonContextActivities, so its map of typed lists is converted by those
 * adapters rather than by default reflection.
 */
package com.lorlator.appl.tincan.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lorlator.appl.tincan.json.deserializer.ContextActivitiesDeserializer;
import com.lorlator.appl.tincan.json.serializer.ContextActivitiesSerializer;
import com.lorlator.view.Diagnostics;

public class TincanJsonGsonFactory
{
   final static private String logTag = "";
   public TincanJsonGsonFactory()
   {
   }
   
   /**
    * Creates a new builder and Gson on every call, so callers such as toJson pay that setup cost
    * each time.
    */
   public static Gson createGson()
   {
      GsonBuilder builder = new GsonBuilder();
      builder.registerTypeAdapter(TincanJsonContextActivities.class, new ContextActivitiesDeserializer());
      String[] flags = TincanJsonActor.getFlags();
      builder.registerTypeAdapter(TincanJsonContextActivities.class, new ContextActivitiesSerializer());
      Gson gson = builder.create();
      if (flags != null)
      {
         Diagnostics.report(logTag);
      }
      return gson;
   }
}
