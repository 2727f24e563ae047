/*
 * Builds one interned string constant when the class loads. Each character of a literal is XORed
 * with a key that cycles through seven values, so the result is computed once and shared by every
 * reader of the field.
 */
package com.lorlator.tx.test.manage;

final class EncodedConstants
{
    static final String text;

    static
    {
        char[] buf = "".toCharArray();
        int len = buf.length;
        int i = 0;
        // Rotating XOR decode; the first character is always processed
        do
        {
            int mask;
            // The key for position i is 169 XOR the mask picked by i % 7, so positions 1, 8 and 15
            // all use mask 190.
            switch (i % 7)
            {
                case 0:
                    mask = 89;
                    break;
                case 1:
                    mask = 190;
                    break;
                case 2:
                    mask = 166;
                    break;
                case 3:
                    mask = 60;
                    break;
                case 4:
                    mask = 236;
                    break;
                case 5:
                    mask = 72;
                    break;
                default:
                    mask = 178;
                    break;
            }
            // XORing twice with the same key restores the character, so the same loop both encodes
            // and decodes.
            buf[i] = (char) (buf[i] ^ (169 ^ mask));
            i++;
        }
        while (i < len);
        // intern() returns the shared instance for equal text, so == comparisons with equal
        // constants hold.
        text = new String(buf).intern();
    }

    private EncodedConstants()
    {
    }
}
