/*
 * Gson type token capturing Map<String, LanguageRecord> for generic deserialization.
 */
package com.lorlator.appl.cache2;

import com.google.gson.reflect.TypeToken;
import com.lorlator.dao.content.LanguageRecord;

import java.util.Map;

final class StringDataMapTypeToken extends TypeToken<Map<String, LanguageRecord>> {

}
