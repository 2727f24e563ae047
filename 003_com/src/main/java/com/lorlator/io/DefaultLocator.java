/*
 * Locator that ignores every argument it gets: both lookups resolve one fixed token through
 * FileResolver.
 */
package com.lorlator.io;

import java.io.File;

/**
 * Returns the same file for every request.
 */
public final class DefaultLocator implements BookingSource {

    @Override
    public final File locate(String store, String spread, boolean fallback) {
        return defaultDir();
    }

    /**
     * Resolves the token again on every call instead of caching a File, so each lookup reflects
     * whatever FileResolver returns at that moment.
     */
    private static final File defaultDir() {
        return FileResolver.resolve(token);
    }

    /**
     * Gives the same result as locate for any arguments.
     */
    @Override
    public final File locateAlternate(String store, String spread, boolean fallback) {
        return defaultDir();
    }

    /**
     * Computed once by the static initializer below when the class loads, and shared by every
     * instance.
     */
    private static final String token;

    static {
        char[] value = "".toCharArray();
        int end = value.length;
        int i = 0;
        int prime = 183;

        // decodes the constant; the first character is decoded before the length is checked
        do {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 65;
                    break;
                case 1:
                    mask = 107;
                    break;
                case 2:
                    mask = 60;
                    break;
                case 3:
                    mask = 95;
                    break;
                case 4:
                    mask = 67;
                    break;
                case 5:
                    mask = 132;
                    break;
                default:
                    mask = 34;
                    break;
            }
            value[i] = (char) (value[i] ^ (prime ^ mask));
            ++i;
        } while (i < end);

        token = new String(value).intern();
    }

}
