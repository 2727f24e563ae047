/*
 * Holds an immutable name and value pair and, while a shared static flag is cleared, reports a
 * fixed message through ViewContext each time a pair is built. Class setup sets the flag to
 * suppressed and then builds that message by XOR-decoding a stored character array. WeightedRef
 * also changes this flag, so reporting depends on the order of construction across both classes.
 */
package com.lorlator.external.skillsoft.olsa.pairs;

import com.lorlator.view.ViewContext;

import java.io.Serializable;

public final class NamedValue implements Serializable
{
    private static final long serialVersionUID = 5782388194755045415L;
    public final String name;
    public final Object value;
    /**
     * Class-wide flag read on every construction; it is set here and by WeightedRef.
     */
    private static boolean suppressed;
    private static final String message;

    static
    {
        // Starts suppressed, so no pair reports anything until some caller clears the flag.
        NamedValue.setSuppressed(true);
        // each stored character is XORed with 238 and a key that repeats every seven characters
        char[] chars = "".toCharArray();
        int i = 0;
        do
        {
            int key;
            // The position modulo 7 picks the key, so positions 0, 7 and 14 share one key.
            switch (i % 7)
            {
                case 0:
                    key = 145;
                    break;
                case 1:
                    key = 20;
                    break;
                case 2:
                    key = 182;
                    break;
                case 3:
                    key = 43;
                    break;
                case 4:
                    key = 219;
                    break;
                case 5:
                    key = 3;
                    break;
                default:
                    key = 93;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (238 ^ key));
            i++;
        }
        while (i < chars.length);
        message = new String(chars).intern();
    }

    public NamedValue(String n, Object o)
    {
        name = n;
        value = o;
        // The message is reported only while the flag is cleared.
        if (isActive())
        {
            ViewContext.report(message);
        }
    }

    public static boolean isActive()
    {
        return !isSuppressed();
    }

    public static void setSuppressed(boolean suppressed)
    {
        NamedValue.suppressed = suppressed;
    }

    public static boolean isSuppressed()
    {
        return suppressed;
    }
}
