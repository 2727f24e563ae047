package com.lorlator.core.competency;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.lorlator.util.cache.factory.Holder;

import java.sql.Timestamp;
import java.util.Optional;

/**
 * The members of a competency completion task for a new assignment: the course assigned and the
 * date it was assigned on.
 */
public final class ReviewHelper {

	/**
	 * Text member: a null code is stored as a JSON null and read back as null.
	 */
	public static final Holder<String> COURSE_CODE = new AttributeTypeMap.Text("courseCode");
	/** Kept as milliseconds since the epoch. */
	public static final Holder<Timestamp> DATE = new Holder<Timestamp>("date") {
		@Override
		protected JsonElement toJson(Timestamp value) {
			// Stored as epoch milliseconds; finer nanos are dropped, and a null date gives no
			// element.
			return value == null ? null : new JsonPrimitive(value.getTime());
		}

		@Override
		protected Timestamp fromJson(Optional<JsonElement> element) {
			// A missing or null member reads as null rather than throwing.
			return element.filter(e -> !e.isJsonNull()).map(e -> new Timestamp(e.getAsLong())).orElse(null);
		}
	};

	private ReviewHelper() {
	}

	/** The JSON data of a task for the given course and assignment date. */
	public static JsonObject build(String courseCode, Timestamp date) {
		JsonObject json = new JsonObject();
		// Where a holder gives no element, JsonObject.add still writes the member, as a JSON null.
		json.add(COURSE_CODE.getName(), COURSE_CODE.toEntry(courseCode).getValue());
		json.add(DATE.getName(), DATE.toEntry(date).getValue());
		return json;
	}
}
