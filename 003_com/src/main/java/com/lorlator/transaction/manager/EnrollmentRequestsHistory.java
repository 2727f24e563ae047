/*
 * Runs an enrollment request action picked by a request parameter: execute reads the action name,
 * falling back to LIST's name, turns it into a RequestAction constant and runs it on a
 * RequestContext wrapping the transaction context. The parameter name is set once by the static
 * initializer, before any call to execute.
 */
package com.lorlator.transaction.manager;

import com.lorlator.appl.manager.RequestContext;
import com.lorlator.appl.manager.RequestAction;
import com.lorlator.calendar.CalendarValidationException;
import com.lorlator.transaction.AuthenticationRequiredException;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;

import java.io.IOException;
import java.sql.SQLException;

public class EnrollmentRequestsHistory implements Transaction {
    private static final String actionParameterName;

    // Decodes the parameter name when the class is loaded.
    static {
        char[] chars = "".toCharArray();
        int index = 0;
        do {
            int key;
            // Keys repeat every seven characters, chosen by index modulo 7, and each char is XORed
            // with its key's complement in the low byte.
            switch (index % 7) {
                case 0:
                    key = 25;
                    break;
                case 1:
                    key = 20;
                    break;
                case 2:
                    key = 169;
                    break;
                case 3:
                    key = 86;
                    break;
                case 4:
                    key = 119;
                    break;
                case 5:
                    key = 72;
                    break;
                default:
                    key = 217;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (255 ^ key));
            index++;
        } while (index < chars.length);
        actionParameterName = new String(chars).intern();
    }

    @Override
    public void execute(TransactionContext context) throws IOException, SQLException, CalendarValidationException, AuthenticationRequiredException {
        // valueOf matches names exactly, so any value that is no RequestAction constant throws
        // IllegalArgumentException.
        RequestAction.valueOf(
                context.getStringParameter(actionParameterName, RequestAction.LIST.name())
                ).run(new RequestContext(context));
    }
}
