/*
 * Credentials with no server attached: the name is fixed, while the login and encrypted password
 * can be replaced through setters. isValid requires only a non-blank login, so any password value,
 * even an empty one, passes. getPassword decrypts on each call. If PasswordCodec throws a
 * RuntimeException, the warning is logged under logTag and an empty string is returned.
 */
package com.lorlator.meeting.session;

import com.lorlator.util.PasswordCodec;
import com.lorlator.util.Validate;
import com.lorlator.util.logging.BaseLogger;
import com.lorlator.util.logging.LogLevel;

public class SimpleCredentials implements Credentials {

    private final String name;

    private String login;

    /**
     * Kept in encrypted form; getEncryptedPassword returns it as stored and only getPassword
     * decrypts it.
     */
    private String encryptedPassword;

    public SimpleCredentials(String name, String login, String encryptedPassword) {
        this.name = name;
        this.login = login;
        this.encryptedPassword = encryptedPassword;
    }

    @Override
    public final String getLogin() {
        return this.login;
    }

    public final void setLogin(String login) {
        this.login = login;
    }

    @Override
    public final String getEncryptedPassword() {
        return this.encryptedPassword;
    }

    public final void setEncryptedPassword(String encryptedPassword) {
        this.encryptedPassword = encryptedPassword;
    }

    @Override
    public final String getName() {
        return this.name;
    }

    public final String getPassword() {
        String password;
        try {
            // A decryption failure is logged and not thrown, so an unreadable value and an empty
            // password both come back as an empty string.
            password = PasswordCodec.decrypt(this.encryptedPassword);
        } catch (RuntimeException runtimeException) {
            BaseLogger.getDefaultLogger().log(LogLevel.WARNING, logTag, runtimeException);
            password = "";
        }
        return password;
    }

    @Override
    public final boolean isValid() {
        try {
            // Unlike LoginCredentials, no URL is checked: login "user1" alone makes this true, and
            // a blank login makes it false.
            return (!Validate.isBlank(this.login));
        } catch (RuntimeException runtimeException) {
            throw runtimeException;
        }
    }

    /**
     * Logging tag for getPassword, set once in the static block below.
     */
    private static final String logTag;

    static {
        char[] chars = "".toCharArray();
        int length = chars.length;
        int i = 0;
        // Decodes the log message; the first character is decoded before the length is checked
        do {
            int key;
            switch (i % 7) {
                case 0:
                    key = 225;
                    break;
                case 1:
                    key = 189;
                    break;
                case 2:
                    key = 203;
                    break;
                case 3:
                    key = 26;
                    break;
                case 4:
                    key = 128;
                    break;
                case 5:
                    key = 33;
                    break;
                default:
                    key = 198;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (95 ^ key));
            i++;
        } while (i < length);
        logTag = new String(chars).intern();
    }
}
