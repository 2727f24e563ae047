/*
 * Gson serializer that writes one property per ActivityType, named by the type's key and holding
 * that type's activity list serialized through the context.
 */
package com.lorlator.appl.tincan.json.serializer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.lorlator.appl.tincan.json.TincanJsonContextActivities;
import com.lorlator.appl.tincan.ActivityType;

import java.lang.reflect.Type;

public class ContextActivitiesSerializer implements JsonSerializer<TincanJsonContextActivities> {
    @Override
    public JsonElement serialize(final TincanJsonContextActivities src, final Type typeOfSrc, final JsonSerializationContext context) {
    	final JsonObject jsonObject = new JsonObject();
    	for (final ActivityType type : ActivityType.values()) {
    		// context.serialize turns a null list into JsonNull, so a key is added for every type
    		// even when it has no activities.
    		jsonObject.add(type.getKey(), context.serialize(src.getActivities(type)));
    	}
    	
    	return jsonObject;
    }
}
