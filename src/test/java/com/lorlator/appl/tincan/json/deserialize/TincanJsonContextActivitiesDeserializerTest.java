/*
 * Registers TincanJsonContextActivitiesDeserializer with Gson and parses a contextActivities
 * object. In it, parent is a single object, grouping is an array of two, and category is an
 * explicit null. The test expects each type to come back as a list in either form, in array order,
 * and a null result both for the explicit null and for the absent "other" key.
 */
package com.lorlator.appl.tincan.json.deserialize;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lorlator.appl.tincan.ContextActivityType;
import com.lorlator.appl.tincan.json.TincanJsonContextActivities;

import org.junit.jupiter.api.Test;

class TincanJsonContextActivitiesDeserializerTest {

	@Test
	void readsSingleObjectOrArrayPerActivityType() {
		Gson gson = new GsonBuilder().registerTypeAdapter(TincanJsonContextActivities.class,
				new TincanJsonContextActivitiesDeserializer()).create();

		TincanJsonContextActivities activities = gson.fromJson("{\"parent\":{\"id\":\"http://x/p\"},"
				+ "\"grouping\":[{\"id\":\"http://x/g1\"},{\"id\":\"http://x/g2\"}],\"category\":null}",
				TincanJsonContextActivities.class);

		assertEquals("http://x/p", activities.getActivities(ContextActivityType.PARENT).get(0).getId());
		assertEquals(2, activities.getActivities(ContextActivityType.GROUPING).size());
		assertEquals("http://x/g2", activities.getActivities(ContextActivityType.GROUPING).get(1).getId());
		assertNull(activities.getActivities(ContextActivityType.CATEGORY));
		assertNull(activities.getActivities(ContextActivityType.OTHER));
	}
}
