/*
 * Builds a Gson whose only custom handling is for TincanJsonContextActivities, pairing the
 * deserializer for reading with the serializer for writing; every other type uses Gson's default
 * reflection.
 */
package com.lorlator.appl.tincan.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lorlator.appl.tincan.json.deserialize.TincanJsonContextActivitiesDeserializer;
import com.lorlator.appl.tincan.json.serialize.TincanJsonContextActivitiesSerializer;

public class TincanJsonGsonFactory {
	
	public static Gson createGson() {
		
		GsonBuilder builder = new GsonBuilder();
		
		builder.registerTypeAdapter(TincanJsonContextActivities.class, new TincanJsonContextActivitiesDeserializer());
		builder.registerTypeAdapter(TincanJsonContextActivities.class, new TincanJsonContextActivitiesSerializer());
		
		return builder.create();
	}
}
