/*
 * Holds a named account with a user id and an encoded password but no domain, and implements
 * AccountCredentials. The user id and password can be replaced after construction, while the name
 * cannot. getPassword decodes through PasswordCodec on every call and logs failures under logName,
 * which the static initializer builds once at class load.
 */
package com.lorlator.meeting.login;

import com.lorlator.util.PasswordCodec;
import com.lorlator.util.Validate;
import com.lorlator.util.logging.AbstractLogger;
import com.lorlator.util.logging.LogLevel;

public class ServerAccount implements AccountCredentials {
    private final String name;
    private String userId;
    private String encodedPassword;
    private static final String logName;

    @Override
    public final String getUserId() {
        return this.userId;
    }

    public final void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public final String getEncodedPassword() {
        return this.encodedPassword;
    }

    public final void setEncodedPassword(String encodedPassword) {
        this.encodedPassword = encodedPassword;
    }

    @Override
    public final String getName() {
        return this.name;
    }

    /**
     * Decodes on every call and never caches the result. On a RuntimeException, a warning is
     * logged under logName and the empty default is returned, so a failed decode looks the same as
     * an empty password.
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

    @Override
    public final boolean isComplete() {
        return !Validate.isBlank(this.userId);
    }

    /**
     * The name, user id and password are stored as given, with no checks.
     */
    public ServerAccount(String name, String userId, String encodedPassword) {
        super();
        this.name = name;
        this.userId = userId;
        this.encodedPassword = encodedPassword;
    }

    static {
        // Runs once at class load and fills logName before any getPassword call can log with it.
        char[] chars = "".toCharArray();
        int length = chars.length;
        int index = 0;
        int key = 243;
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
                    // The mask cycles through a seven-entry table by index % 7. For example, index
                    // 9 gives 9 % 7 = 2, so that character is XORed with 243 ^ 86.
                    switch (index % 7) {
                        case 0: {
                            mask = 74;
                            break;
                        }
                        case 1: {
                            mask = 178;
                            break;
                        }
                        case 2: {
                            mask = 86;
                            break;
                        }
                        case 3: {
                            mask = 224;
                            break;
                        }
                        case 4: {
                            mask = 223;
                            break;
                        }
                        case 5: {
                            mask = 94;
                            break;
                        }
                        default: {
                            mask = 7;
                        }
                    }
                    source[position] = (char) (value ^ (currentKey ^ mask));
                    index++;
                    // key is the nonzero constant 243, so each pass handles exactly one character.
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
            // When index reaches length, every character has been rewritten, and the array is
            // interned into logName.
            if (length <= index) {
                logName = new String(chars).intern();
                break;
            }
            state = 0;
        }
    }
}
