/*
 * Gson type token capturing Map<String, Map<Integer, CourseAttempt>> for deserialization.
 */
package com.lorlator.appl.cache;

import com.google.gson.reflect.TypeToken;
import com.lorlator.appl.course.CourseAttempt;

import java.util.Map;

final class NestedCourseMapToken extends TypeToken<Map<String, Map<Integer, CourseAttempt>>> {
}
