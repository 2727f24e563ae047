/*
 * Gson type token capturing Map<String, UtilValue> for deserialization.
 */
package com.lorlator.appl.cache;

import com.google.gson.reflect.TypeToken;
import com.lorlator.util.UtilValue;

import java.util.Map;

final class UtilValueMapToken extends TypeToken<Map<String, UtilValue>> {
}
