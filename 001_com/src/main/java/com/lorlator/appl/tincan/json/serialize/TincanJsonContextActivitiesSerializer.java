/*
 * Writes a TincanJsonContextActivities as a JSON object with one member per ContextActivityType
 * key, letting the Gson context serialize each list. Every present value is written as an array,
 * so a single object read by the deserializer comes back as a one-element array.
 */
package com.lorlator.appl.tincan.json.serialize;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.lorlator.appl.tincan.ContextActivityType;
import com.lorlator.appl.tincan.json.TincanJsonContextActivities;
import com.lorlator.view.ViewContext;

import java.lang.reflect.Type;

public class TincanJsonContextActivitiesSerializer implements JsonSerializer<TincanJsonContextActivities> {

	private static ViewContext[] handles = new ViewContext[3];
	
	@Override
	public JsonElement serialize(TincanJsonContextActivities contextActivities,
			Type type, JsonSerializationContext context) {
		
		JsonObject jsonObject = new JsonObject();
		for (ContextActivityType ctx : ContextActivityType.values()) {
			// A type with no list is serialized as JsonNull here rather than skipped.
			jsonObject.add(ctx.getKey(), context.serialize(contextActivities.getActivities(ctx)));
		}
		return jsonObject;
	}

	public static void setHandles(ViewContext[] handles) {
		TincanJsonContextActivitiesSerializer.handles = handles;
	}

	public static ViewContext[] getHandles() {
		return handles;
	}

}
