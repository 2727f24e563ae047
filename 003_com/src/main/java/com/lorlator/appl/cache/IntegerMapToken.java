/*
 * Gson type token for Map<String, Integer> that also keeps the CounterSource passed to its
 * constructor.
 */
package com.lorlator.appl.cache;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

class IntegerMapToken extends TypeToken<Map<String, Integer>> {

    final CounterSource owner;

    IntegerMapToken(CounterSource owner) {
        this.owner = owner;
    }
}
