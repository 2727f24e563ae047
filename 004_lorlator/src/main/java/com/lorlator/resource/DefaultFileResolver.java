/*
 * Resolves every request to the same file: both resolve methods ignore root, name and strict and
 * return FileCopier.getFile for a path computed by decode when the class is initialized.
 */
package com.lorlator.resource;

import com.lorlator.archive.FileCopier;
import com.lorlator.io.FileResolver;

import java.io.File;

public final class DefaultFileResolver implements FileResolver {
    /**
     * Computed once during class initialization, so an exception from decode surfaces as a class
     * initialization error.
     */
    private final static String defaultPath = decode("");

    /**
     * Reverses the XOR encoding of an obfuscated string literal.
     */
    private static String decode(final String encoded) {
        final char[] chars = encoded.toCharArray();
        int index = 0;
        // input of at most one character is decoded before the bounds check
        boolean checkBounds = chars.length > 1;
        while (true) {
            if (checkBounds && chars.length <= index) {
                break;
            }
            final int key;
            // The key cycles through seven values by index mod 7, and each char is XORed with 212
            // XOR that key, so index 7 reuses the key of index 0.
            switch (index % 7) {
                case 0:
                    key = 82;
                    break;
                case 1:
                    key = 193;
                    break;
                case 2:
                    key = 180;
                    break;
                case 3:
                    key = 119;
                    break;
                case 4:
                    key = 72;
                    break;
                case 5:
                    key = 111;
                    break;
                default:
                    key = 243;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (212 ^ key));
            index++;
            // From the second pass on, the bounds check applies on every pass.
            checkBounds = true;
        }
        // Interning returns the canonical String instance for the result.
        return new String(chars).intern();
    }

    @Override
    public final File resolve(final String root, final String name, final boolean strict) {
        return defaultFile();
    }

    private final static File defaultFile() {
        return FileCopier.getFile(defaultPath);
    }

    @Override
    public final File resolveAlternate(final String root, final String name, final boolean strict) {
        return defaultFile();
    }
}
