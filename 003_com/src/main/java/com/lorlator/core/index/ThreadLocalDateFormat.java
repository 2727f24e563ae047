package com.lorlator.core.index;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * A {@link ThreadLocal} holder of a {@link DateFormat}, so each thread gets its own instance.
 */
final class ThreadLocalDateFormat extends ThreadLocal<DateFormat> {

    private static final String pattern;

    static {
        // each char is XOR-ed with a mask that depends on its position
        char[] chars = "".toCharArray();
        int i = 0;
        do {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 0x49;
                    break;
                case 1:
                    mask = 0x92;
                    break;
                case 2:
                    mask = 0x32;
                    break;
                case 3:
                    mask = 0x13;
                    break;
                case 4:
                    mask = 0x5D;
                    break;
                case 5:
                    mask = 0xA5;
                    break;
                default:
                    mask = 0x81;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (0xCA ^ mask));
            i++;
        } while (i < chars.length);
        pattern = new String(chars).intern();
    }

    @Override
    protected DateFormat initialValue() {
        return new SimpleDateFormat(pattern);
    }
}
