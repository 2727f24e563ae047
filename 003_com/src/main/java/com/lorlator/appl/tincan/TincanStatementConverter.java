/*
 * A Guava Function that turns a parsed JSON statement into a TincanStatement through the
 * BuilderWrapper and records the serialized JSON on the result. A MessageException from building
 * is logged at ERROR level and turns into a null result. Any other exception propagates to the
 * caller, so a sequence mapped with this function can contain nulls and must be checked.
 */
package com.lorlator.appl.tincan;

import com.google.common.base.Function;
import com.lorlator.appl.MessageException;
import com.lorlator.appl.tincan.json.TincanJsonStatement;
import com.lorlator.util.logging.BaseLogger;
import com.lorlator.util.logging.LogLevel;

class TincanStatementConverter implements Function<TincanJsonStatement, TincanStatement> {
    /**
     * Supplies both the statement builder and the JSON serializer used in apply.
     */
    final BuilderWrapper statementFactory;
    private static final String LOG_MESSAGE;

    static {
        // decodes the message logged on failure
        char[] chars = "".toCharArray();
        int index = 0;
        do {
            int key;
            switch (index % 7) {
                case 0:
                    key = 207;
                    break;
                case 1:
                    key = 84;
                    break;
                case 2:
                    key = 251;
                    break;
                case 3:
                    key = 139;
                    break;
                case 4:
                    key = 219;
                    break;
                case 5:
                    key = 82;
                    break;
                default:
                    key = 20;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (220 ^ key));
            index++;
        } while (index < chars.length);
        LOG_MESSAGE = new String(chars).intern();
    }

    TincanStatementConverter(BuilderWrapper statementFactory) {
        this.statementFactory = statementFactory;
    }

    @Override
    public TincanStatement apply(TincanJsonStatement args) {
        try {
            // Passes null as the second builder argument.
            TincanStatement statement = statementFactory.buildStatement(args, null);
            // the statement's raw JSON is kept as its authority
            statement.setAuthority(statementFactory.getJsonSerializer().toJson(args));
            return statement;
        } catch(MessageException e) {
            BaseLogger.getDefaultLogger().log(LogLevel.ERROR, LOG_MESSAGE, e);
            return null;
        }
    }
}
