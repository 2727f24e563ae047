/*
 * Holds one course's request parameters: the raw map, the course id, an optional encryption key
 * and a locale, all fixed at construction. createStrategy turns the key into a LabelValue. With no
 * key it falls back to a LocalizedMessage built from a message text that the static initializer
 * sets up once. Otherwise it wraps the key as PlainText.
 */
package com.lorlator.appl.course;

import com.lorlator.util.LabelValue;
import com.lorlator.util.LocalizedMessage;
import com.lorlator.util.PlainText;

import java.util.Map;

public final class CourseParameters {

    /**
     * Stored as the caller's map instance, so later changes the caller makes to that map show
     * through this field.
     */
    public final Map<String, String> parameters;
    public final String courseId;
    public final String encryptionKey;
    public final String locale;
    /**
     * Assigned once by the static block and used only when encryptionKey is null.
     */
    private static final String defaultMessage;

    // Decodes the message text when the class loads.
    static {
        // The array is rewritten in place: each character is XORed with the seed and a key chosen
        // by index modulo 7, then the result is interned as defaultMessage.
        char[] chars = "".toCharArray();
        int length = chars.length;
        int index = 0;
        int limit = length;
        char[] buffer = chars;
        // A nonzero seed means each inner pass rewrites a single character before the length check
        // runs.
        int seed = 32;
        int state;
        if (length <= 1) {
            state = 0;
        } else {
            state = 1;
        }
        while (true) {
            if (state == 0) {
                int currentSeed = seed;
                char[] source = buffer;
                int position = index;
                while (true) {
                    char[] target = source;
                    int targetPosition = position;
                    int mask = currentSeed;
                    char ch = source[position];
                    int key;
                    switch (index % 7) {
                        case 0:
                            key = 56;
                            break;
                        case 1:
                            key = 232;
                            break;
                        case 2:
                            key = 20;
                            break;
                        case 3:
                            key = 241;
                            break;
                        case 4:
                            key = 71;
                            break;
                        case 5:
                            key = 242;
                            break;
                        default:
                            key = 211;
                            break;
                    }
                    target[targetPosition] = (char) (ch ^ (mask ^ key));
                    index++;
                    if (seed != 0) {
                        break;
                    }
                    currentSeed = seed;
                    source = buffer;
                    position = seed;
                }
                state = 1;
                continue;
            }
            int remaining = limit;
            char[] bufferCopy = buffer;
            int seedCopy = seed;
            limit = remaining;
            // The loop stops once every position has been rewritten; defaultMessage is final, so
            // this assignment must happen on the exit path.
            if (remaining <= index) {
                String text = new String(buffer).intern();
                int limitCopy = limit;
                defaultMessage = text;
                break;
            }
            state = 0;
        }
    }

    public CourseParameters(Map<String, String> parameters, String courseId,
                            String encKey, String locale) {
        this.parameters = parameters;
        this.courseId = courseId;
        encryptionKey = encKey;
        this.locale = locale;
    }

    /**
     * A null key selects the localized default message; any non-null key is used as plain text.
     */
    final LabelValue createStrategy() {
        return (encryptionKey == null)?new LocalizedMessage(defaultMessage):new PlainText(encryptionKey);
    }
}
