/*
 * Checked exception with no message or cause whose getErrorText returns one static string,
 * produced by decode when the class is initialized.
 */
package com.lorlator.appl.course.enrollment;

public final class RegistrationException extends Exception {

    private static final long            serialVersionUID = 1L;
    private static final String          errorText        = 
                decode("");

    public RegistrationException() {
        super();
    }

    /**
     * Each character is combined by XOR with 147 XOR a per-position mask that cycles through seven
     * values by index modulo 7, and the result is interned so equal strings share one instance.
     */
    private static String decode(final String encoded) {
        final char[] chars = encoded.toCharArray();
        int index = 0;
        do {
            final int mask;
            switch (index % 7) {
                case 0:
                    mask = 13;
                    break;
                case 1:
                    mask = 216;
                    break;
                case 2:
                    mask = 174;
                    break;
                case 3:
                    mask = 64;
                    break;
                case 4:
                    mask = 250;
                    break;
                case 5:
                    mask = 102;
                    break;
                default:
                    mask = 43;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (147 ^ mask));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    public String getErrorText() {
        // Shared by every instance.
        return RegistrationException.errorText;
    }
}
