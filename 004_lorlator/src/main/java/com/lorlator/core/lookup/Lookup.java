/*
 * Turns a key into a JSON object. The key is resolved through a static string holder built once
 * from a decoded constant, and the single resolved string is wrapped in a one-element collection
 * for JsonUtils.toJsonObject.
 */
package com.lorlator.core.lookup;

import com.google.gson.JsonObject;
import com.lorlator.json.JsonUtils;
import com.lorlator.util.cache.factory.Constant;
import com.lorlator.util.cache.factory.Holder;

import java.util.Collections;

class Lookup {

    /**
     * Package-private and not final, so other classes in this package can replace it; fetchJson
     * reads the current holder on each call.
     */
    static Holder<String> registry;

    static {
        registry = new Constant<>(decode(""));
    }

    static JsonObject fetchJson(String key) {
        // The collection holds exactly one element, the resolved string, whatever the holder
        // returns for this key.
        return JsonUtils.toJsonObject(Collections.singleton(registry.resolve(key)));
    }

    // Reverses the XOR encoding of the class's string constants.
    private static String decode(String encoded) {
        // Each character is XORed with a mask chosen by its position modulo 7 and combined with a
        // fixed value; applying the method twice returns the input, and the result is interned.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 7) {
                case 0:
                    key = 194;
                    break;
                case 1:
                    key = 19;
                    break;
                case 2:
                    key = 252;
                    break;
                case 3:
                    key = 129;
                    break;
                case 4:
                    key = 170;
                    break;
                case 5:
                    key = 245;
                    break;
                default:
                    key = 38;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (203 ^ key));
        }
        return new String(chars).intern();
    }
}
