/*
 * Gson adapter for the Course hierarchy. Deserialization reads a type key from the JSON object,
 * maps it through NavItem to a concrete class, and lets the context build that class. Each of the
 * resulting course's filters is then attached back to it. Serialization hands the object straight
 * to the context.
 */
package com.lorlator.appl;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.lorlator.appl.allocation.NavItem;
import com.lorlator.appl.allocation.StandardItem;
import com.lorlator.appl.course.CourseRecord;
import com.lorlator.appl.course.LicenseRecord;
import com.lorlator.appl.enrollment.ContainerNode;

import java.lang.reflect.Type;

/**
 * Handles course sub classes
 *
 */
public class PolymorphicItemAdapter implements JsonSerializer<Course>, JsonDeserializer<Course> {

	/**
	 * Name of the JSON property whose value selects the concrete Course subclass in deserialize.
	 */
	private static final String typeKey = decode("");

	/**
	 * Reverses the XOR obfuscation applied to an embedded string.
	 */
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		int i = 0;
		do {
			int mask;
			switch (i % 7) {
				case 0:
					mask = 19;
					break;
				case 1:
					mask = 18;
					break;
				case 2:
					mask = 132;
					break;
				case 3:
					mask = 219;
					break;
				case 4:
					mask = 109;
					break;
				case 5:
					mask = 186;
					break;
				default:
					mask = 16;
					break;
			}
			chars[i] = (char) (chars[i] ^ (57 ^ mask));
			i++;
		} while (i < chars.length);
		return new String(chars).intern();
	}
	
	@Override
	public Course deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
			throws JsonParseException {

		Class<? extends Course> clazz = null;
		// The JSON must be an object that carries the type property as a string.
		String type = (json.getAsJsonObject()).get(typeKey).getAsString();

		NavItem item = NavItem.fromKey(type);
		
		// Admin items become LicenseRecord for LICENSE and CourseRecord otherwise. HOME becomes
		// ContainerNode, and alternate items become StandardItem.
		if (NavItem.isAdminItem(item)) {	
			if (item == NavItem.LICENSE) {
				clazz = LicenseRecord.class;
			} else {
				clazz = CourseRecord.class;
			}
		} else if (item == NavItem.HOME) {
			clazz = ContainerNode.class;
		} else if (item.isAlternate()) {
			clazz = StandardItem.class;
		} else {
			// Any other item yields null instead of a Course.
			return null;
		}

		Course result = context.deserialize(json, clazz);
		
		if (result.getFilters() != null) {
			// Filters come back detached after parsing, so each one is attached to its owning
			// course.
			for (CourseFilter f : result.getFilters().values()) {
				f.attachTo(result);
			}
		}
		
		return result;
	}

	@Override
	public JsonElement serialize(Course src, Type typeOfSrc, JsonSerializationContext context) {
		return context.serialize(src);
	}

	
}
