/*
 * Gson type token for Map<String, Integer> that also keeps the MapOwner passed to its constructor.
 */
package com.lorlator.appl.cache2;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

class StringIntegerMapTypeToken extends TypeToken<Map<String, Integer>> {
    final MapOwner owner;

    StringIntegerMapTypeToken(MapOwner owner) {
        super();
        this.owner = owner;
    }
}
