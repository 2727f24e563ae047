/*
 * Login details tied to a server URL: the name is fixed, while the login, encrypted password and
 * server URL can be replaced through setters. isValid requires a non-blank login and a non-blank
 * server URL but never looks at the password. getPassword decrypts the stored value on each call,
 * logging a warning and returning an empty string if decryption throws.
 */
package com.lorlator.meeting.session;

import com.lorlator.util.PasswordCodec;
import com.lorlator.util.Validate;
import com.lorlator.util.logging.BaseLogger;
import com.lorlator.util.logging.LogLevel;

public final class LoginCredentials implements Credentials {

    private final String name;

    private String login;

    /**
     * getPassword passes whatever is stored here to PasswordCodec.decrypt, so setEncryptedPassword
     * should receive encrypted text, not plain text.
     */
    private String encryptedPassword;

    private String serverUrl;

    public LoginCredentials(String name, String login, String encryptedPassword, String serverUrl) {
        this.name = name;
        this.login = login;
        this.encryptedPassword = encryptedPassword;
        this.serverUrl = serverUrl;
    }

    @Override
    public final String getName() {
        return this.name;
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

    public final String getPassword() {
        String password;
        try {
            // Any RuntimeException from decryption is logged as a warning with logTag and yields
            // an empty string instead of propagating.
            password = PasswordCodec.decrypt(this.encryptedPassword);
        } catch (RuntimeException runtimeException) {
            BaseLogger.getDefaultLogger().log(LogLevel.WARNING, logTag, runtimeException);
            password = "";
        }
        return password;
    }

    public final String getServerUrl() {
        return this.serverUrl;
    }

    public final void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    @Override
    public final boolean isValid() {
        try {
            // A blank login fails first, then a blank server URL; e.g. login "user1" with an empty
            // server URL returns false. The password plays no part.
            if (Validate.isBlank(this.login)) {
                return false;
            }
            if (Validate.isBlank(this.serverUrl)) {
                return false;
            }
            return true;
        } catch (RuntimeException runtimeException) {
            throw runtimeException;
        }
    }

    /**
     * Tag handed to the logger by getPassword; built once when the class loads.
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
                    key = 54;
                    break;
                case 1:
                    key = 26;
                    break;
                case 2:
                    key = 8;
                    break;
                case 3:
                    key = 20;
                    break;
                case 4:
                    key = 222;
                    break;
                case 5:
                    key = 104;
                    break;
                default:
                    key = 238;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (205 ^ key));
            i++;
        } while (i < length);
        logTag = new String(chars).intern();
    }
}
