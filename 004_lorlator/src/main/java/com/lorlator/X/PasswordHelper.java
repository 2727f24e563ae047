/*
 * Hashes and checks passwords by sending each call to one of three back ends chosen by static
 * state: SectionEnrollment when custom mode is off, otherwise the configured ReportStrings
 * delegate, or CustomPasswordAlgorithm if that delegate is null. configure sets this state and
 * should run before the other methods, which until then see custom mode off. Every method turns
 * exceptions into null or false.
 */
package com.lorlator.X;

import com.lorlator.adapters.password.CustomPasswordAlgorithm;
import com.lorlator.appl.user.User;

import org.apache.commons.lang3.StringUtils;

public final class PasswordHelper {
    /**
     * Throws on any construction, including reflective, since the class only holds static methods.
     */
    private PasswordHelper() {
        throw new AssertionError();
    }

    private static boolean enabled;
    private static ReportStrings delegate;
    /**
     * Value that comparePasswords rejects outright; built once in the static block below.
     */
    private static final String placeholder;

    static {
        // the literal is stored XOR-masked with a position-dependent key
        final char[] chars = "".toCharArray();
        // Each character is XORed with 65 ^ key, where key cycles through seven constants by
        // position; for index 8, i % 7 is 1, so key is 19.
        for (int i = 0; i < chars.length; i++) {
            final int key;
            switch (i % 7) {
                case 0:
                    key = 17;
                    break;
                case 1:
                    key = 19;
                    break;
                case 2:
                    key = 177;
                    break;
                case 3:
                    key = 87;
                    break;
                case 4:
                    key = 244;
                    break;
                case 5:
                    key = 156;
                    break;
                default:
                    key = 182;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (65 ^ key));
        }
        placeholder = new String(chars).intern();
    }

    public static void configure(boolean useCustomAlgorithm, final ReportStrings customAlgorithm) {
        enabled = useCustomAlgorithm;
        delegate = customAlgorithm;
    }

    /**
     * Returns the hash from the active back end, or null if that back end throws.
     */
    public static String encrypt(final String password) {
        try {
            if (!enabled) {
                return SectionEnrollment.encrypt(password); // use built-in algorithm
            } 
            return null == delegate ? CustomPasswordAlgorithm.encrypt(password) : delegate.encrypt(password);
        } catch (final Exception ignored) {
            return null;
        }
    }

    /**
     * Same routing as encrypt but for the old format, again null on any exception.
     */
    public static String encryptOldFormat(final String password) {
        try {
            if (!enabled) {
                return SectionEnrollment.encryptOldFormat(password); // use built-in algorithm
            }
            return null == delegate ? CustomPasswordAlgorithm.encryptOldFormat(password) : delegate.encryptOldFormat(password);
        } catch (final Exception ignored) {
            return null;
        }
    }

    /**
     * In custom mode the custom hash is hashed again with SectionEnrollment; with custom mode off
     * this is a single SectionEnrollment pass, the same result as encrypt.
     */
    public static String encryptTwice(final String password) {
        try {
            if (!enabled) {
                return SectionEnrollment.encrypt(password); // use built-in algorithm
            }
            final String once = null == delegate ? CustomPasswordAlgorithm.encrypt(password) : delegate.encrypt(password);
            return SectionEnrollment.encrypt(once);
        } catch (final Exception ignored) {
            return null;
        }
    }

    public static boolean comparePasswords(final String submittedPassword, final User user) {
        // Blank input (null, empty or whitespace) and the placeholder fail before the user or any
        // back end is touched.
        if (StringUtils.isBlank(submittedPassword) || placeholder.equals(submittedPassword)) {
            return false;
        } else {
            final String savedPassword = user.getPassword();
            try {
                boolean equal = false;
                if (!enabled)
                {
                    return SectionEnrollment.comparePasswords(submittedPassword, user); // use built-in algorithm
                }
                if (null == delegate) {
                    equal = com.lorlator.adapters.password.CustomPasswordAlgorithm.comparePasswords(
                            submittedPassword,
                            savedPassword,
                            user);
                } else {
                    equal = delegate.comparePasswords(
                            submittedPassword,
                            savedPassword,
                            user);
                }
                // A custom-mode mismatch falls back to the built-in check, so a stored password
                // matching either scheme is accepted.
                if (!equal) {
                    equal = SectionEnrollment.comparePasswords(submittedPassword, user);
                }
                return equal;
            } catch (final Exception ignored) {
                // Any exception thrown by a back end counts as a mismatch.
                return false;
            }
        }
    }

}
