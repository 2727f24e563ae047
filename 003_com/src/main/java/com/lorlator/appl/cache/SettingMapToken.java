/*
 * Gson type token capturing Map<String, GradeBook> for deserialization.
 */
package com.lorlator.appl.cache;

import com.google.gson.reflect.TypeToken;
import com.lorlator.appl.enrollment.GradeBook;

import java.util.Map;

final class SettingMapToken extends TypeToken<Map<String, GradeBook>> {
}
