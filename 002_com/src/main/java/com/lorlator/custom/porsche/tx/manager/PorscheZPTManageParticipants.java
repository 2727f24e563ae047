/*
 * Runs one participant operation per request: the operation's name is read from a request
 * parameter, resolved against the award package's ParticipantOperation enum, and performed on a
 * ZPT participant-management context. A static initializer also builds the public lookupKey
 * constant when the class loads, by XOR-transforming a string literal one character at a time.
 */
package com.lorlator.custom.porsche.tx.manager;

import com.lorlator.exception.CatalogException;
import com.lorlator.exception.ValidationException;
import com.lorlator.custom.porsche.award.ParticipantOperation;
import com.lorlator.transaction.AuthenticationRequiredException;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;

import java.io.IOException;
import java.sql.SQLException;

public class PorscheZPTManageParticipants implements Transaction {
    /**
     * Assigned once, in the static initializer below, to the interned result of the transform.
     */
    public static final String lookupKey;

    // Decodes the constant string in place, one character per pass
    static {
        char[] chars = "".toCharArray();
        int length = chars.length;
        int index = 0;
        int limit = length;
        char[] buffer = chars;
        int key = 39;
        boolean checkDone;
        // Strings longer than one character start in the checking state, so the loop tests for
        // completion before it transforms anything.
        if (length <= 1) {
            checkDone = false;
        } else {
            checkDone = true;
        }
        while (true) {
            if (!checkDone) {
                int position = index;
                while (true) {
                    char c = buffer[position];
                    int mask;
                    // index % 7 picks one of seven masks, and the character is XORed with key ^
                    // mask; for index 8, 8 % 7 = 1 gives mask 247, and 39 ^ 247 = 208.
                    switch (index % 7) {
                        case 0:
                            mask = 31;
                            break;
                        case 1:
                            mask = 247;
                            break;
                        case 2:
                            mask = 210;
                            break;
                        case 3:
                            mask = 135;
                            break;
                        case 4:
                            mask = 246;
                            break;
                        case 5:
                            mask = 150;
                            break;
                        default:
                            mask = 83;
                            break;
                    }
                    buffer[position] = (char) (c ^ (key ^ mask));
                    index++;
                    // key is the constant 39, so this break is taken on every pass and each inner
                    // pass transforms one character.
                    if (key != 0) {
                        break;
                    }
                    position = key;
                }
                checkDone = true;
                continue;
            }
            // Once index reaches the original length, every character has been transformed and the
            // buffer becomes the interned constant.
            if (limit <= index) {
                lookupKey = new String(buffer).intern();
                break;
            }
            checkDone = false;
        }
    }

    @Override
    public final void execute(TransactionContext context) throws IOException, SQLException, CatalogException, AuthenticationRequiredException, ValidationException {
        PorscheZPTManageParticipantsContext ctx = new PorscheZPTManageParticipantsContext(context);
        // The parameter is named after the LIST constant, and its value must match a constant name
        // exactly; otherwise Enum.valueOf throws IllegalArgumentException, or NullPointerException
        // for a null value.
        ParticipantOperation.valueOf(ctx.getParameter(ParticipantOperation.LIST.name())).perform(ctx);
    }
}
