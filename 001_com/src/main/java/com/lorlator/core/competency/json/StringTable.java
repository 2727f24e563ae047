/*
 * Wraps the string that a shared holder gives for a key into a JSON object built from a
 * one-element collection.
 */
package com.lorlator.core.competency.json;

import com.google.gson.JsonObject;
import com.lorlator.content.JsonUtils;
import com.lorlator.util.concurrent.holder.Holder;
import com.lorlator.util.concurrent.holder.StringHolder;

import java.util.Collections;

class StringTable {
    static Holder<String> values = new StringHolder("".intern());

    static JsonObject toJson(String key) {
        return JsonUtils.toJsonObject(Collections.singleton(values.get(key)));
    }
}
