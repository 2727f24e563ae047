/*
 * Serializes a set of missing property names to JSON. toJson has the keys codec turn the set into
 * one entry, then wraps that single entry in a JSON object through JsonUtils. The codec is a
 * StringSetCodec created in the static initializer from a name decoded there, so it exists before
 * toJson can be called.
 */
package com.lorlator.appl.organization;

import com.google.gson.JsonObject;
import com.lorlator.core.jobs.StringSetCodec;
import com.lorlator.json.JsonUtils;
import com.lorlator.util.tracking.Lazy;

import java.util.Collections;
import java.util.Set;

class ResourceKeys {

    static JsonObject toJson(final Set<String> missingProperties) {
        return JsonUtils.toJsonObject(Collections.singleton(keys.toEntry(missingProperties)));
    }

    static final Lazy<Set<String>> keys;

    static {
        final char[] chars = "".toCharArray();
        int index = 0;
        // decodes the characters in place
        do {
            final int mask;
            // The mask is picked by index % 7 from a cycle of seven values, and each character is
            // XORed with 189 ^ mask.
            switch (index % 7) {
                case 0:
                    mask = 179;
                    break;
                case 1:
                    mask = 235;
                    break;
                case 2:
                    mask = 187;
                    break;
                case 3:
                    mask = 149;
                    break;
                case 4:
                    mask = 62;
                    break;
                case 5:
                    mask = 247;
                    break;
                default:
                    mask = 64;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (189 ^ mask));
            index++;
        } while (index < chars.length);
        keys = new StringSetCodec(new String(chars).intern());
    }

}
