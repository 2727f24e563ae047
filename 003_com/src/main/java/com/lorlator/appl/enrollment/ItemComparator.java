/*
 * Orders CourseSession objects by ascending capacity, breaking ties by the natural order of their
 * codes. A null argument is rejected with a NullPointerException whose message is built once when
 * the class loads.
 */
package com.lorlator.appl.enrollment;

import java.util.Comparator;

final class ItemComparator implements Comparator<CourseSession> {
    @Override
    public final int compare(CourseSession first, CourseSession second) {
        if (first == null || second == null) {
            throw new NullPointerException(errorMessage);
        }
        final int firstCount = first.getCapacity();
        final int secondCount = second.getCapacity();
        // Compares with < and == instead of subtracting, so large capacities cannot overflow; for
        // example, capacities 3 and 7 give -1, and equal capacities fall through to code order.
        if (firstCount < secondCount) {
            return -1;
        } else if (firstCount == secondCount) {
            // A null code on the first session throws at this call.
            return first.getCode().compareTo(second.getCode());
        }
        return 1;
    }

    private static final String errorMessage;
    static {
        // Decodes the obfuscated message; the first character is decoded before the length is checked
        char[] chars = "".toCharArray();
        int index = 0;
        do {
            // Each character is XORed with 137 combined with a position key that repeats every
            // seven characters.
            chars[index] = (char) (chars[index] ^ (137 ^ keyAt(index % 7)));
            index++;
        } while (index < chars.length);
        errorMessage = new String(chars).intern();
    }

    /**
     * Position 6 and anything higher get the default key; callers pass index % 7, so 6 is the only
     * such value that arrives here.
     */
    private static int keyAt(int position) {
        switch (position) {
            case 0:
                return 166;
            case 1:
                return 158;
            case 2:
                return 252;
            case 3:
                return 155;
            case 4:
                return 240;
            case 5:
                return 94;
            default:
                return 27;
        }
    }
}
