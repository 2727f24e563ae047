/*
 * Guava predicate that accepts a column key when its name starts with a fixed prefix. The prefix
 * is built once, in the static initializer, by a small state machine that XORs each character of a
 * char array in place and then interns the result.
 */
package com.lorlator.dao.order;

import com.google.common.base.Predicate;

class KeyPrefixPredicate
    implements Predicate<ColumnKey>
{
    final Restriction owner;
    private static final String PREFIX;

    // Decodes the prefix text at class load.
    static {
        char[] chars = "".toCharArray();
        int length = chars.length;
        int index = 0;
        int limit = length;
        char[] buffer = chars;
        int seed = 248;
        int state;
        // Arrays longer than one character begin at the limit check; shorter ones run the
        // transform step first.
        if (length <= 1) {
            state = 0;
        } else {
            state = 1;
        }
        while (true) {
            if (state == 0) {
                int key = seed;
                char[] source = buffer;
                int position = index;
                while (true) {
                    char[] target = source;
                    int targetPosition = position;
                    int currentKey = key;
                    char current = source[position];
                    int mask;
                    // The mask cycles with period seven over character positions, so positions 0
                    // and 7 share mask 175, and positions 1 and 8 share 226.
                    switch (index % 7) {
                        case 0:
                            mask = 175;
                            break;
                        case 1:
                            mask = 226;
                            break;
                        case 2:
                            mask = 114;
                            break;
                        case 3:
                            mask = 123;
                            break;
                        case 4:
                            mask = 191;
                            break;
                        case 5:
                            mask = 98;
                            break;
                        default:
                            mask = 219;
                            break;
                    }
                    // Each character is replaced by itself XOR (seed XOR mask), written back into
                    // the same array that the final String is built from.
                    target[targetPosition] = (char) (current ^ (currentKey ^ mask));
                    index++;
                    // The seed is the constant 248, so the inner loop always exits after one
                    // character and control goes back to the limit check.
                    if (seed != 0) {
                        break;
                    }
                    key = seed;
                    source = buffer;
                    position = seed;
                }
                state = 1;
                continue;
            }
            int currentLimit = limit;
            char[] currentBuffer = buffer;
            int currentSeed = seed;
            limit = currentLimit;
            // When index reaches the array length, every position has been transformed once, so
            // the buffer becomes the interned prefix and the loop ends.
            if (currentLimit <= index) {
                String decoded = new String(buffer).intern();
                int finalLimit = limit;
                PREFIX = decoded;
                break;
            }
            state = 0;
        }
    }

    KeyPrefixPredicate(Restriction at)
    {
        owner = at;
    }

    public boolean apply(ColumnKey name)
    {
        // The test is case-sensitive and compares only the start of the key's name.
        return name.getName().startsWith(PREFIX);
    }

}
