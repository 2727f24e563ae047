/*
 * Gson type token capturing List<String> for generic deserialization.
 */
package com.lorlator.appl.cache;

import com.google.gson.reflect.TypeToken;

import java.util.List;

final class StringListToken2 extends TypeToken<List<String>> {
}
