/*
 * Builds a new Gson on each call that converts context activities through custom adapters;
 * TincanJsonActionInfo.toJson uses it to serialize itself.
 */
package com.lorlator.appl.tincan.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lorlator.appl.tincan.json.deserializer.ContextActivitiesDeserializer;
import com.lorlator.appl.tincan.json.serializer.ContextActivitiesSerializer;

public class GsonFactory {
    public static Gson createGson(){
        GsonBuilder gsonBuilder = new GsonBuilder();
        // Both adapters are keyed to the same class: the deserializer handles reading and the
        // serializer handles writing.
        gsonBuilder.registerTypeAdapter(TincanJsonContextActivities.class, new ContextActivitiesDeserializer());
        gsonBuilder.registerTypeAdapter(TincanJsonContextActivities.class, new ContextActivitiesSerializer());
        return gsonBuilder.create();
    }
}
