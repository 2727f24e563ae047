/*
 * Supplies text from a resource bundle through a two-step lookup, using a key that is built once
 * when the class loads.
 */
package com.lorlator.appl.catalog;

import java.util.ResourceBundle;

public class ResourceLookup implements ResourceTextSource {
    public static final String EMPTY_TEXT = "";

    @Override
    public String resolve(ResourceBundle resources) {
        return resources.getString(resources.getString(RESOURCE_KEY));
    }

    @Override
    public String getNamespace() {
        return EMPTY_TEXT;
    }

    private static final String RESOURCE_KEY;

    // decodes the resource key with a repeating seven-value XOR mask
    static {
        char[] encoded = "".toCharArray();
        // Each character is XORed with 68 combined with the mask picked by its index modulo 7, so
        // positions 0 and 7 share a mask.
        for (int i = 0, len = encoded.length; len > i; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 100;
                    break;
                case 1:
                    mask = 152;
                    break;
                case 2:
                    mask = 40;
                    break;
                case 3:
                    mask = 149;
                    break;
                case 4:
                    mask = 80;
                    break;
                case 5:
                    mask = 51;
                    break;
                default:
                    mask = 106;
                    break;
            }
            encoded[i] = (char) (encoded[i] ^ (68 ^ mask));
        }
        RESOURCE_KEY = new String(encoded).intern();
    }
}
