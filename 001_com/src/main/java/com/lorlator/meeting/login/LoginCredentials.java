/*
 * Holds one named account's user id, domain and encoded password, and exposes them through the
 * AccountCredentials getters. The password is decoded through PasswordCodec only when getPassword
 * is called. User id, password and domain can be replaced through setters after construction, but
 * the name is fixed. A static initializer builds the logName tag once at class load, and
 * getPassword logs under that tag when decoding fails.
 */
package com.lorlator.meeting.login;

import com.lorlator.util.PasswordCodec;
import com.lorlator.util.Validate;
import com.lorlator.util.logging.AbstractLogger;
import com.lorlator.util.logging.LogLevel;

public final class LoginCredentials implements AccountCredentials {
    private final String name;
    private String userId;
    private String encodedPassword;
    private String domain;
    private static final String logName;

    @Override
    public final String getName() {
        return this.name;
    }

    @Override
    public final String getEncodedPassword() {
        return this.encodedPassword;
    }

    /**
     * Decodes the stored password on every call and keeps no cached copy. If PasswordCodec throws
     * a RuntimeException, the warning is logged under logName and the empty default is returned,
     * so callers cannot tell a failed decode from an empty password.
     */
    public final String getPassword() {
        String pwd = "";
        try {
            pwd = PasswordCodec.decode(this.encodedPassword);
        }
        catch (RuntimeException e) {
            AbstractLogger.getLogger().log(LogLevel.WARNING, logName, e);
        }
        return pwd;
    }

    public final String getDomain() {
        return this.domain;
    }

    /**
     * Both user id and domain must be non-blank, and the password is never checked. For example,
     * user id "u1" with a blank domain fails the second test and returns false.
     */
    @Override
    public final boolean isComplete() {
        if (Validate.isBlank(this.userId)) {
            return false;
        }
        if (Validate.isBlank(this.domain)) {
            return false;
        }
        return true;
    }

    @Override
    public final String getUserId() {
        return this.userId;
    }

    public final void setUserId(String userId) {
        this.userId = userId;
    }

    public final void setEncodedPassword(String encodedPassword) {
        this.encodedPassword = encodedPassword;
    }

    public final void setDomain(String domain) {
        this.domain = domain;
    }

    /**
     * All four values are stored as given, with no checks. Any of them may be null, and isComplete
     * is what reports a missing user id or domain.
     */
    public LoginCredentials(String name, String userId, String encodedPassword, String domain) {
        super();
        this.name = name;
        this.userId = userId;
        this.encodedPassword = encodedPassword;
        this.domain = domain;
    }

    static {
        // Runs once at class load and fills logName before any getPassword call can log with it.
        char[] chars = "".toCharArray();
        int length = chars.length;
        int index = 0;
        int key = 125;
        int state;
        if (length <= 1) {
            state = 0;
        } else {
            state = 1;
        }
        // state 0 decodes one character in place, state 1 checks whether the whole text is decoded
        while (true) {
            if (state == 0) {
                int currentKey = key;
                char[] source = chars;
                int position = index;
                while (true) {
                    char value = source[position];
                    int mask;
                    // The mask comes from a seven-entry table picked by index % 7. For example,
                    // index 8 gives 8 % 7 = 1, so that character is XORed with 125 ^ 59.
                    switch (index % 7) {
                        case 0: {
                            mask = 93;
                            break;
                        }
                        case 1: {
                            mask = 59;
                            break;
                        }
                        case 2: {
                            mask = 22;
                            break;
                        }
                        case 3: {
                            mask = 25;
                            break;
                        }
                        case 4: {
                            mask = 168;
                            break;
                        }
                        case 5: {
                            mask = 98;
                            break;
                        }
                        default: {
                            mask = 56;
                        }
                    }
                    // The character is overwritten in place in chars, and then index moves on to
                    // the next position.
                    source[position] = (char) (value ^ (currentKey ^ mask));
                    index++;
                    // key is a nonzero constant, so the inner loop always exits after one
                    // character and control returns to the state check.
                    if (key != 0) {
                        break;
                    }
                    currentKey = key;
                    source = chars;
                    position = key;
                }
                state = 1;
                continue;
            }
            // Once index reaches length, every character has been processed, so the array is
            // turned into an interned string and the loop ends.
            if (length <= index) {
                logName = new String(chars).intern();
                break;
            }
            state = 0;
        }
    }
}
