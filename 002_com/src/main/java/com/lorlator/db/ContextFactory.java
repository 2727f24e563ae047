/*
 * Picks which ExecutionContext to build from a context name, comparing it case-insensitively
 * against a name unmasked once when the class loads. A match builds a LiveContext and any other
 * name builds a Pool, and both receive the same session options and static flag.
 */
package com.lorlator.db;

import com.lorlator.config.SessionOptions;

public class ContextFactory {

    // -----------------------------
    // region constants
    // -----------------------------
    private static final String kind;

    static {
        // Decodes the obfuscated context name.
        char[] chars = "".toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 237;
                    break;
                case 1:
                    mask = 139;
                    break;
                case 2:
                    mask = 122;
                    break;
                case 3:
                    mask = 214;
                    break;
                case 4:
                    mask = 200;
                    break;
                case 5:
                    mask = 42;
                    break;
                default:
                    mask = 53;
                    break;
            }
            // Each character is XORed with 61 ^ mask, and the mask repeats every 7 characters.
            chars[index] = (char) (chars[index] ^ (61 ^ mask));
            index++;
        } while (index < chars.length);
        kind = new String(chars).intern();
    }
    // -----------------------------
    // endregion
    // -----------------------------

    /**
     * Creates a live context when the name matches the decoded kind, a pooled one otherwise.
     */
    public static final ExecutionContext create(String context_name, SessionOptions sessionViewModel, boolean isStatic) {
        // equalsIgnoreCase returns false for a null argument, so a null name falls through to the
        // pooled branch.
        if (kind.equalsIgnoreCase(context_name)) {
            return new LiveContext(sessionViewModel, isStatic);
        }
        else {
            return new Pool(sessionViewModel, isStatic);
        }
    }
}
