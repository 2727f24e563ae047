package com.lorlator.core.competency;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.lorlator.util.cache.factory.Holder;

import java.sql.Timestamp;
import java.util.Optional;

/**
 * The members of a competency revocation task's JSON data: the user and the course whose
 * transcript changed, the secondary id (the session) it restricts the grants to, when it changed,
 * and whether all the user's records are taken in.
 */
public final class ReportStrings {

	/**
	 * Text members reuse AttributeTypeMap.Text: null is written as a JSON null and read back as
	 * null.
	 */
	public static final Holder<String> UserField = new AttributeTypeMap.Text("userId");
	public static final Holder<String> CourseField = new AttributeTypeMap.Text("courseId");
	public static final Holder<String> SecondaryField = new AttributeTypeMap.Text("secondaryId");
	/** Kept as milliseconds since the epoch. */
	public static final Holder<Timestamp> TimeField = new Holder<Timestamp>("timestamp") {
		@Override
		protected JsonElement toJson(Timestamp value) {
			// Only whole milliseconds are kept, so finer nanos are lost; a time 1.5 seconds after
			// the epoch is stored as 1500.
			return value == null ? null : new JsonPrimitive(value.getTime());
		}

		@Override
		protected Timestamp fromJson(Optional<JsonElement> element) {
			// A missing or null member reads as null; a non-numeric one makes getAsLong throw.
			return element.filter(e -> !e.isJsonNull()).map(e -> new Timestamp(e.getAsLong())).orElse(null);
		}
	};
	/** False where absent. */
	public static final Holder<Boolean> IncludeField = new Holder<Boolean>("includeAll") {
		@Override
		protected JsonElement toJson(Boolean value) {
			// Null and false both store false, so the member is always a boolean.
			return new JsonPrimitive(Boolean.TRUE.equals(value));
		}

		@Override
		protected Boolean fromJson(Optional<JsonElement> element) {
			// A missing member and a JSON null read as false, matching what toJson writes for
			// null.
			return element.filter(e -> !e.isJsonNull()).map(JsonElement::getAsBoolean).orElse(Boolean.FALSE);
		}
	};

	private ReportStrings() {
	}

	/** The JSON data of a task for the given user, course, secondary id, time and scope. */
	public static JsonObject toJson(String userId, String courseId, String secondaryId, Timestamp timestamp, boolean includeAll) {
		JsonObject json = new JsonObject();
		add(json, UserField, userId);
		add(json, CourseField, courseId);
		add(json, SecondaryField, secondaryId);
		add(json, TimeField, timestamp);
		add(json, IncludeField, includeAll);
		return json;
	}

	/**
	 * Typed so each value must match its holder's type.
	 */
	private static <T> void add(JsonObject json, Holder<T> field, T value) {
		json.add(field.getName(), field.toEntry(value).getValue());
	}
}
