/*
 * Converts a string set into a JSON object. The set goes through a shared StringSetAttribute
 * holder, and the result is wrapped in a one-element collection for JsonUtils.
 */
package com.lorlator.appl.organization;

import com.google.gson.JsonObject;
import com.lorlator.json.JsonUtils;
import com.lorlator.util.cache.factory.Holder;

import java.util.Collections;
import java.util.Set;

class SetJsonConverter {

    /**
     * Built once when the class loads, with its name taken from decode; toJson reuses it on every
     * call.
     */
    static final Holder<Set<String>> keys = new StringSetAttribute(decode(""));

    static JsonObject toJson(final Set<String> set) {
        return JsonUtils.toJsonObject(Collections.singleton(keys.convert(set)));
    }

    // Decodes an obfuscated string constant.
    private static String decode(final String encoded) {
        final char[] chars = encoded.toCharArray();
        int i = 0;
        do {
            final int mask;
            switch (i % 7) {
                case 0:
                    mask = 40;
                    break;
                case 1:
                    mask = 191;
                    break;
                case 2:
                    mask = 123;
                    break;
                case 3:
                    mask = 51;
                    break;
                case 4:
                    mask = 161;
                    break;
                case 5:
                    mask = 18;
                    break;
                default:
                    mask = 142;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (36 ^ mask));
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }
}
