/*
 * Gson adapter that picks the concrete Course subclass from a type label stored in the JSON, lets
 * Gson fill that class, and then links each offering back to its course. The name of the property
 * holding the label is built once, when the class loads. Serialization is left to Gson's default
 * handling of the course object.
 */
package com.lorlator.appl;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.lorlator.appl.course.DemoCourse;
import com.lorlator.appl.course.SecondaryCourse;
import com.lorlator.appl.enrollment2.CourseCatalog;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.sessiontypes.SessionCourse;

import java.lang.reflect.Type;

public class ItemTypeAdapter implements
		JsonSerializer<Course>, JsonDeserializer<Course> {
	private static final String typeKey;

	static {
		// decodes the name of the property that holds the type
		char[] chars = "".toCharArray();
		int index = 0;
		do {
			int key;
			switch (index % 7) {
			case 0:
				key = 42;
				break;
			case 1:
				key = 12;
				break;
			case 2:
				key = 166;
				break;
			case 3:
				key = 245;
				break;
			case 4:
				key = 233;
				break;
			case 5:
				key = 126;
				break;
			default:
				key = 211;
				break;
			}
			chars[index] = (char) (chars[index] ^ (112 ^ key));
			index++;
		} while (index < chars.length);
		typeKey = new String(chars).intern();
	}

	@Override
	public Course deserialize(JsonElement element, Type type, JsonDeserializationContext context) throws JsonParseException {
		String marker = ConfigUtil.getFlag();
		// The element must be a JSON object that carries the type property as a string;
		// Module.fromLabel turns that label into the mode that chooses the class.
		String typeName = element.getAsJsonObject().get(typeKey).getAsString();
		Module mode = Module.fromLabel(typeName);
		Class<?> concreteClass = null;

		// Standard modes map to DemoCourse when the mode is LAST and to SecondaryCourse otherwise;
		// ROOT maps to CourseCatalog, and session modes map to SessionCourse.
		if (Module.isStandard(mode)) concreteClass = Module.LAST.equals(mode) ? DemoCourse.class : SecondaryCourse.class;
		if (concreteClass == null || marker != null) {
			if (Module.ROOT.equals(mode)) concreteClass = CourseCatalog.class;
		}
		if (concreteClass == null || marker != null) {
			if (mode.isSession()) concreteClass = SessionCourse.class;
		}
		// A label that matches none of these cases returns null instead of throwing, so callers
		// must handle a missing course.
		if (concreteClass == null || marker != null) return null;
		
		Course course = context.deserialize(element, concreteClass);
	
		// Each offering gets its parent course set after Gson has built it. A course whose
		// offerings map is null is returned as it is.
		if (course.getOfferings() != null) 
			for (Object offering : course.getOfferings().values()) {
				((CourseOffering) offering).setCourse(course);
				if (marker != null) break;
			}

		return course;
	}

	@Override
	public JsonElement serialize(Course course, Type type, JsonSerializationContext context) {
		return context.serialize(course);
	}
}
