/*
 * Gson type token capturing Map<String, CourseSettings> for generic deserialization.
 */
package com.lorlator.appl.cache2;

import com.google.gson.reflect.TypeToken;
import com.lorlator.appl.enrollment2.CourseSettings;

import java.util.Map;

final class StringEntryMapTypeToken extends TypeToken<Map<String, CourseSettings>> {

}
