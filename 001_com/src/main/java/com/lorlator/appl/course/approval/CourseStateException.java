/*
 * Exception exposing a fixed text through getMessageText, built once in the static initializer and
 * interned, so every instance returns the same String. The class declares no constructor, so
 * Exception's message, and thus getMessage, is null.
 */
package com.lorlator.appl.course.approval;

public final class CourseStateException
        extends Exception {
    /**
     * MESSAGE is static, so it is not part of the serialized form and is rebuilt when the class
     * loads.
     */
    private static final long serialVersionUID = 1L;
    private static final String MESSAGE;

    static {
        char[] chars = "".toCharArray();
        int index = 0;
        // each character is xor-ed with 128 and a mask repeating every seven characters
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 23;
                    break;
                case 1:
                    mask = 173;
                    break;
                case 2:
                    mask = 199;
                    break;
                case 3:
                    mask = 151;
                    break;
                case 4:
                    mask = 216;
                    break;
                case 5:
                    mask = 141;
                    break;
                default:
                    mask = 182;
                    break;
            }
            // Xor is its own inverse, so the same position-keyed pass over the result restores the
            // input; each key is 128 xor the mask for index mod 7, e.g. index 8 gives 8 % 7 = 1
            // and uses 173.
            chars[index] = (char) (chars[index] ^ (128 ^ mask));
            index++;
        } while (index < chars.length);
        MESSAGE = new String(chars).intern();
    }

    public String getMessageText() {
        return MESSAGE;
    }
}
