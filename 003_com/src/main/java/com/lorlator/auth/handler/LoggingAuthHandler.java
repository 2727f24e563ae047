/*
 * Acts as an authentication handler that never authenticates. Every call logs a fixed error
 * message, computed once at class load, through the default logger and returns null, ignoring the
 * transaction context.
 */
package com.lorlator.auth.handler;

import com.lorlator.appl.user.User;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.logging.BaseLogger;

public final class LoggingAuthHandler implements AuthHandler {
    private static final String ERROR_MESSAGE;

    static {
        // decodes the obfuscated literal once at class load
        char[] chars = "".toCharArray();
        int index = 0;
        do {
            int mask;
            // The key for each character cycles through seven masks by index and is XORed with a
            // constant.
            switch (index % 7) {
                case 0:
                    mask = 153;
                    break;
                case 1:
                    mask = 80;
                    break;
                case 2:
                    mask = 7;
                    break;
                case 3:
                    mask = 185;
                    break;
                case 4:
                    mask = 176;
                    break;
                case 5:
                    mask = 79;
                    break;
                default:
                    mask = 201;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (146 ^ mask));
            index++;
        } while (index < chars.length);
        ERROR_MESSAGE = new String(chars).intern();
    }

    @Override
    public final User authenticate(final TransactionContext ctx) {
        // Logged at error level on every attempt, so each call through this handler leaves a log
        // entry.
        BaseLogger.getDefaultLogger().error(ERROR_MESSAGE);
        return null;
    }
}
