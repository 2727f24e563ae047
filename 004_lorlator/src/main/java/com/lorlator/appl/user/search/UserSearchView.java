/*
 * Connects the user search results to a view, passing the superclass a key string built once when
 * the class loads.
 */
package com.lorlator.appl.user.search;

import com.lorlator.appl.search.base.AbstractSearchView;
import com.lorlator.view.ViewContext;

public class UserSearchView
extends AbstractSearchView<UserSearchResult> {
    /**
     * Set only in the static block below. Every instance shares it.
     */
    private static final String key;

    public UserSearchView(ViewContext context) {
        super(context, key);
    }

    // Decodes the obfuscated key string.
    static {
        char[] chars = "".toCharArray();
        int length = chars.length;
        int index = 0;
        if (length <= 1) {
            chars[0] = (char)(chars[0] ^ 80 ^ 82);
            index = 1;
        }
        // Each character is XORed with 80 and with one of seven mask values, chosen by the
        // character's index modulo 7.
        while (index < length) {
            char mask;
            switch (index % 7) {
                case 0: {
                    mask = '\u0052';
                    break;
                }
                case 1: {
                    mask = '5';
                    break;
                }
                case 2: {
                    mask = '\u00c1';
                    break;
                }
                case 3: {
                    mask = '\u00d7';
                    break;
                }
                case 4: {
                    mask = '\u00bf';
                    break;
                }
                case 5: {
                    mask = '\u00eb';
                    break;
                }
                default: {
                    mask = '\u00da';
                }
            }
            chars[index] = (char)(chars[index] ^ mask ^ 80);
            ++index;
        }
        // intern returns the JVM's canonical instance of the string, so equal keys share one
        // object.
        key = new String(chars).intern();
    }
}
