/*
 * Converts a CourseRevision to and from the JSON stored under one named task field. An absent
 * value reads as null and a null value writes as JsonNull. A present element must be a JSON
 * object, or getAsJsonObject throws.
 */
package com.lorlator.core.notification;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.lorlator.appl.course.CourseRevision;
import com.lorlator.util.cache.task.JsonField;

import java.util.Optional;

final class CourseAdapter extends JsonField<CourseRevision> {
	CourseAdapter(final String name) {
		super(name);
	}

	@Override
	protected CourseRevision read(final Optional<JsonElement> data) {
		return data.map(CourseAdapter::parseCourse).orElse(null);
	}

	@Override
	protected JsonElement write(final CourseRevision value) {
		return value == null ? JsonNull.INSTANCE : value.toJson();
	}

	private static CourseRevision parseCourse(final JsonElement data) {
		return CourseRevision.fromJson(data.getAsJsonObject());
	}
}
