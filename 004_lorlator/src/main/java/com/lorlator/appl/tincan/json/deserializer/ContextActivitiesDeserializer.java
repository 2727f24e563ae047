/*
 * Gson deserializer that builds a TincanJsonContextActivities from a JSON object by checking the
 * key of every ActivityType in turn. deserialize creates one result object and passes it to
 * deserializeActivities once per type, which fills in the list for that type. Each activity is
 * converted to a TincanJsonObject through the deserialization context, so any adapter registered
 * for that class applies.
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
import com.lorlator.appl.tincan.ActivityType;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.List;

public class ContextActivitiesDeserializer implements JsonDeserializer<TincanJsonContextActivities> {
    @Override
	public TincanJsonContextActivities deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) throws JsonParseException {
		final TincanJsonContextActivities contextActivities = new TincanJsonContextActivities();
		// getAsJsonObject throws if the input is an array or a primitive, so only a JSON object is
		// accepted here.
		final JsonObject jsonObject = json.getAsJsonObject();
		
		for (final ActivityType type: ActivityType.values()) {
			deserializeActivities(type.getKey(), context, contextActivities, jsonObject); 
    	}
		
		return contextActivities;
	}
    
    // Accepts either a single activity object or an array of activity objects under the key
    private void deserializeActivities(final String key, final JsonDeserializationContext context, final TincanJsonContextActivities contextActivities, final JsonObject jsonObject) {
    	 // A missing key or an explicit JSON null leaves that type's activities unset on the
    	 // result.
    	 if (jsonObject.has(key) &&  ! jsonObject.get(key).isJsonNull()) {
 	    	if (jsonObject.get(key).isJsonObject()) {
 	    		// A lone object is wrapped in a one-element list, so callers always see a list
 	    		// whatever form the JSON used.
 	    		contextActivities.setActivities(ActivityType.fromKey(key), Lists.newArrayList(Collections.singleton(context.deserialize(jsonObject.get(key).getAsJsonObject(), TincanJsonObject.class))));
 	    	} else if (jsonObject.get(key).isJsonArray()) {
 	    		final JsonArray jsonArray = jsonObject.get(key).getAsJsonArray();
 	    		final List<TincanJsonObject> tmp = Lists.newArrayList();
 	    		
 	    		for (int idx = 0; idx < jsonArray.size(); idx++) {
 	    			// Every array element must be an object; a primitive or nested array makes
 	    			// getAsJsonObject throw.
 	    			final TincanJsonObject tincanJsonObj = context.deserialize(jsonArray.get(idx).getAsJsonObject(), TincanJsonObject.class);
 	    			tmp.add(tincanJsonObj);
 	    		}
 	    		
 	    		contextActivities.setActivities(ActivityType.fromKey(key), tmp);
 	    	}
	    }
    }

}
