/*
 * Dispatches a participant-management request to one ParticipantOperation. execute wraps the
 * context, asks it for an action name, resolves that name to an enum constant and performs it with
 * the same wrapper. A static initializer sets operationName once, when the class loads.
 */
package com.lorlator.custom.porsche.tx.manager;

import com.lorlator.calendar.CalendarAccessException;
import com.lorlator.calendar.CalendarValidationException;
import com.lorlator.custom.porsche.award.ParticipantOperation;
import com.lorlator.transaction.AuthenticationRequiredException;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;

import java.io.IOException;
import java.sql.SQLException;

public class PorscheZPTManageParticipants implements Transaction {

    /**
     * Assigned only in the static block below and never read in this class.
     */
    public static final String operationName;

    static {
        // decodes the obfuscated constant character by character
        char[] chars = "".toCharArray();
        int index = 0;
        do {
            int key;
            // Seven keys repeat by position, so index 8 gives 8 % 7 = 1 and uses the case 1 key.
            switch (index % 7) {
                case 0:
                    key = 100;
                    break;
                case 1:
                    key = 45;
                    break;
                case 2:
                    key = 74;
                    break;
                case 3:
                    key = 37;
                    break;
                case 4:
                    key = 27;
                    break;
                case 5:
                    key = 153;
                    break;
                default:
                    key = 97;
                    break;
            }
            // Each character is XORed with the constant 60 combined with its position key, and
            // applying the same step again restores the input.
            chars[index] = (char) (chars[index] ^ (60 ^ key));
            index++;
        } while (index < chars.length);
        // Interning returns the canonical instance, so the value compares == to an equal string
        // literal.
        operationName = new String(chars).intern();
    }

    @Override
    public final void execute(final TransactionContext context) throws IOException, SQLException, CalendarValidationException, AuthenticationRequiredException, CalendarAccessException {
        final PorscheZPTManageParticipantsContext pdtmpContext = new PorscheZPTManageParticipantsContext(context);
        // LIST's name is passed to getAction. Enum.valueOf needs an exact, case-sensitive constant
        // name: an unknown name throws IllegalArgumentException and null throws
        // NullPointerException.
        ParticipantOperation.valueOf(pdtmpContext.getAction(ParticipantOperation.LIST.name()))
                .perform(pdtmpContext);
    }
}
