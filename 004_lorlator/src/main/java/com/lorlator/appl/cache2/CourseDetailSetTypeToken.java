/*
 * Gson type token capturing Set<CourseKey> for generic deserialization.
 */
package com.lorlator.appl.cache2;

import com.google.gson.reflect.TypeToken;
import com.lorlator.view.course.detail.CourseKey;

import java.util.Set;

final class CourseDetailSetTypeToken extends TypeToken<Set<CourseKey>> {

}
