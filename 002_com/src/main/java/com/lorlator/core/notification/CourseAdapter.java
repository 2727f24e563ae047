/*
 * Converts a CourseOffering to and from a JSON element for the Lazy base class, keyed by the given
 * alias. An absent value reads back as null, and a null course is written as JSON null.
 */
package com.lorlator.core.notification;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.lorlator.appl.course.CourseOffering;
import com.lorlator.util.tracking.Lazy;

import java.util.Optional;

final class CourseAdapter extends Lazy<CourseOffering> {
  CourseAdapter(final String alias) {
    super(alias);
  }

  @Override
  protected CourseOffering parse(final Optional<JsonElement> intentValue) {
    // An absent element gives null instead of an exception. A present element must be a JSON
    // object, or getAsJsonObject throws.
    return intentValue.map(CourseAdapter::parseCourse).orElse(null);
  }

  @Override
  protected JsonElement serialize(final CourseOffering course) {
    return course == null ? JsonNull.INSTANCE : course.toJson();
  }

  private static CourseOffering parseCourse(final JsonElement intent) {
    return CourseOffering.fromJson(intent.getAsJsonObject());
  }
}
