/*
 * Checked exception with no message or cause. Its error text is one static string that decode
 * builds when the class is initialized, and getErrorText returns it.
 */
package com.lorlator.appl.course.enrollment;

public final class EnrollmentException extends Exception {

    private static final long     serialVersionUID = 1L;
    private static final String   errorText        = decode("");

    public EnrollmentException() {
        super();
    }

    /**
     * Each character is XORed with 186 XOR a mask chosen by its index modulo 7, so the masks
     * repeat every seven characters, and the result is interned.
     */
    private static String decode(final String encoded) {
        final char[] chars = encoded.toCharArray();
        int index = 0;
        do {
            final int mask;
            switch (index % 7) {
                case 0:
                    mask = 25;
                    break;
                case 1:
                    mask = 106;
                    break;
                case 2:
                    mask = 168;
                    break;
                case 3:
                    mask = 135;
                    break;
                case 4:
                    mask = 103;
                    break;
                case 5:
                    mask = 34;
                    break;
                default:
                    mask = 135;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (186 ^ mask));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    public String getErrorText() {
        // Every instance returns the same shared string.
        return EnrollmentException.errorText;
    }

}
