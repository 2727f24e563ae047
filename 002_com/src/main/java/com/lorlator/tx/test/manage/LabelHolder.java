/*
 * Holds one string constant, built once at class initialization by transforming each character of
 * a literal and interning the result; the private constructor prevents instances.
 */
package com.lorlator.tx.test.manage;

final class LabelHolder {
    static final String label;

    static {
        char[] chars = "".toCharArray();
        int index = 0;
        // Each character is XOR-decoded with a fixed key and a mask that cycles every seven positions.
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 122;
                    break;
                case 1:
                    mask = 173;
                    break;
                case 2:
                    mask = 72;
                    break;
                case 3:
                    mask = 179;
                    break;
                case 4:
                    mask = 165;
                    break;
                case 5:
                    mask = 236;
                    break;
                default:
                    mask = 203;
                    break;
            }
            // The key for a position is the fixed value XORed with that position's mask, and
            // because XOR undoes itself, applying the same step twice restores the character.
            chars[index] = (char) (chars[index] ^ (49 ^ mask));
            index++;
        } while (index < chars.length);
        // Interning lets this constant be compared by reference with any other interned copy of
        // the same text.
        label = new String(chars).intern();
    }

    private LabelHolder() {
    }
}
