/*
 * Reads a JSON context-activities object into a TincanJsonContextActivities by looking up the key
 * of every ContextActivityType. Each key may hold a single activity object or an array of them.
 * Both forms are normalised to a list, and each entry is converted through the Gson context as a
 * TincanJsonObject. Absent keys, JSON nulls and primitive values leave that type unset.
 */
package com.lorlator.appl.tincan.json.deserialize;

import com.google.common.collect.Lists;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.lorlator.appl.tincan.ContextActivityType;
import com.lorlator.appl.tincan.json.TincanJsonContextActivities;
import com.lorlator.appl.tincan.json.TincanJsonObject;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.List;

public class TincanJsonContextActivitiesDeserializer implements JsonDeserializer<TincanJsonContextActivities> {

	private static String[] keys = new String[5];
	
	@Override
	public TincanJsonContextActivities deserialize(JsonElement element, Type type,
			JsonDeserializationContext context) throws JsonParseException {

		TincanJsonContextActivities contextActivities = new TincanJsonContextActivities();
		
		// Throws IllegalStateException if the value being deserialized is not itself a JSON
		// object.
		JsonObject jsonObject = element.getAsJsonObject();
		
		for (ContextActivityType ctx: ContextActivityType.values()) {
			deserializeActivityField(ctx.getKey(), context, contextActivities, jsonObject);
		}
		return contextActivities;
	}

	private void deserializeActivityField(String fieldName, JsonDeserializationContext context, TincanJsonContextActivities contextActivities, JsonObject jsonObject) {
		if (jsonObject.has(fieldName) && !jsonObject.get(fieldName).isJsonNull()) {
			if (jsonObject.get(fieldName).isJsonObject()) {
				// A lone object is wrapped in a one-element mutable list, so callers see the same
				// shape as for an array.
				List<TincanJsonObject> objects = Lists.newArrayList(Collections.singleton((TincanJsonObject)context.deserialize(jsonObject.get(fieldName).getAsJsonObject(), TincanJsonObject.class)));
				contextActivities.setActivities(ContextActivityType.fromKey(fieldName), objects);
			}
			else if (jsonObject.get(fieldName).isJsonArray()) {
				JsonArray jsonArray = jsonObject.get(fieldName).getAsJsonArray();
				List<TincanJsonObject> objects = Lists.newArrayList();
				// An empty array stores an empty list rather than leaving the type unset. Any
				// element that is not an object makes getAsJsonObject throw, which aborts the
				// whole parse.
				for (int i = 0; i < jsonArray.size(); i++) {
					objects.add((TincanJsonObject)(context.deserialize(jsonArray.get(i).getAsJsonObject(), TincanJsonObject.class)));
				}
				contextActivities.setActivities(ContextActivityType.fromKey(fieldName), objects);
			}
		}
	}

	public static void setKeys(String[] keys) {
		TincanJsonContextActivitiesDeserializer.keys = keys;
	}

	public static String[] getKeys() {
		return keys;
	}
}
