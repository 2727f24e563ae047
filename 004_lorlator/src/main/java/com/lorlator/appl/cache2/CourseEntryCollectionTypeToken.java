/*
 * Gson type token capturing Collection<CourseEntry> for generic deserialization.
 */
package com.lorlator.appl.cache2;

import com.google.gson.reflect.TypeToken;
import com.lorlator.appl.course.CourseEntry;

import java.util.Collection;

final class CourseEntryCollectionTypeToken extends TypeToken<Collection<CourseEntry>> {

}
