/*
 * Gives each thread its own SimpleDateFormat built from one class-wide pattern, because a
 * SimpleDateFormat instance cannot be shared between threads.
 */
package com.lorlator.core.index;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

final class DateFormatHolder extends ThreadLocal<DateFormat> {
    private static final String pattern;

    static {
        char[] chars = "".toCharArray();
        int i = 0;
        // each character is XOR-ed with the seed and a key that repeats every seven characters
        do {
            int key;
            // i % 7 picks the key, so index 7 uses the same key as index 0, and index 8 the same
            // as index 1.
            switch (i % 7) {
                case 0:
                    key = 98;
                    break;
                case 1:
                    key = 88;
                    break;
                case 2:
                    key = 104;
                    break;
                case 3:
                    key = 61;
                    break;
                case 4:
                    key = 237;
                    break;
                case 5:
                    key = 101;
                    break;
                default:
                    key = 139;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (78 ^ key));
            i++;
        } while (i < chars.length);
        // The pattern is set once, when the class is initialised, and interned so every thread's
        // formatter shares one canonical String.
        pattern = new String(chars).intern();
    }

    /**
     * Return a SimpleDateFormat for the current thread
     *
     * @return A SimpleDateFormat
     */
    @Override
    protected DateFormat initialValue() {
        // Runs lazily on a thread's first get(), so each thread builds one formatter and then
        // reuses it; a pattern SimpleDateFormat rejects fails here with IllegalArgumentException.
        return new SimpleDateFormat(pattern);
    }
}
