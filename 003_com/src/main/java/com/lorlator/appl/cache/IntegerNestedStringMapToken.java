/*
 * Gson type token capturing Map<Integer, Map<String, String>> for deserialization.
 */
package com.lorlator.appl.cache;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

final class IntegerNestedStringMapToken extends TypeToken<Map<Integer, Map<String, String>>> {
}
