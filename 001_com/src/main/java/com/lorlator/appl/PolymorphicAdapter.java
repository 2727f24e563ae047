/*
 * Gson adapter for Course. Deserialization reads a type name from the object's typeKey member,
 * maps it through NavPage to a concrete class, lets the context build that class and then calls
 * attach with the new item on every listener. Serialization hands the item straight back to the
 * context.
 */
package com.lorlator.appl;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.lorlator.appl.course.CourseChapter;
import com.lorlator.appl.course.CourseDetails;
import com.lorlator.appl.enrollment.CourseRecord;
import com.lorlator.appl.navigation.NavPage;
import com.lorlator.appl.navigation.Variant;

import java.lang.reflect.Type;

/**
 * Gson adapter that picks the concrete catalog item class from the type key
 * and attaches the deserialized item to its listeners.
 */
public class PolymorphicAdapter implements JsonSerializer<Course>, JsonDeserializer<Course> {
	
	private final static String typeKey = "";

	@Override
	 public Course deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		final JsonObject jsonObject = json.getAsJsonObject();
		final String typeElementName = jsonObject.get(typeKey).getAsString();
		final NavPage typeName = NavPage.fromName(typeElementName);
		Class theClass = null;

		// Course names are checked first, so they win over the homePage and special tests.
		// COURSE_CHAPTER maps to CourseChapter and every other course name to CourseDetails.
		if (NavPage.isCourse(typeName)) {
		    	theClass = typeName == NavPage.COURSE_CHAPTER ? CourseChapter.class : CourseDetails.class;
		}

		else if (typeName == NavPage.homePage) {
			    theClass = CourseRecord.class;
		}
		
		else if (typeName.isSpecial()) {
				theClass = Variant.class;
		}

		if (theClass != null) {
			Course item = context.deserialize(json, theClass);
			// attach the item to each of its listeners
			if (item.getListeners() != null) {
				for (CourseItem listener : item.getListeners().values()) {
					listener.attach(item);
				}
			}
			return item;
		}
		// A type name that matches none of the three branches gives null instead of an exception.
		return null;
	}

	@Override
	public JsonElement serialize(Course item, Type typeOfSrc, JsonSerializationContext context) {
			return context.serialize(item);
	}
}
