package com.lorlator.core.lookup;

import com.google.gson.JsonObject;
import com.lorlator.json.JsonUtils;
import com.lorlator.util.cache.factory.Constant;
import com.lorlator.util.cache.factory.Holder;

import java.util.Collections;

class JsonRegistry {
    /**
     * Resolves a code to the value that is turned into JSON.
     */
    static Holder<String> holder;

    /**
     * Builds a JSON object from the value the holder resolves for the code.
     *
     * @param code The code to resolve
     * @return The JSON object
     */
    static JsonObject fetchJson(String code) {
        return JsonUtils.toJsonObject(Collections.singleton(holder.resolve(code)));
    }
    static {
        holder = new Constant<>(decode(""));
    }

    /**
     * Decodes an obfuscated string literal.
     */
    private static String decode(String encoded) {
        char[] data = encoded.toCharArray();
        int length = data.length;
        int i = 0;
        // a string of at most one char is decoded once before the length is checked
        boolean next = length <= 1;
        while (true) {
            if (next) {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 118;
                        break;
                    case 1:
                        mask = 83;
                        break;
                    case 2:
                        mask = 16;
                        break;
                    case 3:
                        mask = 151;
                        break;
                    case 4:
                        mask = 61;
                        break;
                    case 5:
                        mask = 124;
                        break;
                    default:
                        mask = 191;
                        break;
                }
                data[i] = (char) (data[i] ^ (235 ^ mask));
                i++;
                next = false;
            } else {
                if (length <= i) {
                    return new String(data).intern();
                }
                next = true;
            }
        }
    }
}
