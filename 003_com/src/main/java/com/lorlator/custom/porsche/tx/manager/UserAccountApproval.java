/*
 * Runs one step of user account approval. The context is wrapped in a UserAccountApprovalContext,
 * which supplies the approval step, and the step then processes that same wrapper. approvalName is
 * set once at class load by the static block.
 */
package com.lorlator.custom.porsche.tx.manager;

import com.lorlator.calendar.CalendarAccessException;
import com.lorlator.calendar.CalendarValidationException;
import com.lorlator.transaction.AuthenticationRequiredException;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;

import java.io.IOException;
import java.sql.SQLException;

public class UserAccountApproval implements Transaction {

    /**
     * Assigned only in the static initializer and never read in this class.
     */
    public static final String approvalName;

    static {
        // decodes the obfuscated constant character by character
        char[] chars = "".toCharArray();
        int index = 0;
        do {
            int key;
            // Each position picks one of seven keys by index % 7, so index 9 uses case 2.
            switch (index % 7) {
                case 0:
                    key = 8;
                    break;
                case 1:
                    key = 22;
                    break;
                case 2:
                    key = 214;
                    break;
                case 3:
                    key = 166;
                    break;
                case 4:
                    key = 129;
                    break;
                case 5:
                    key = 3;
                    break;
                default:
                    key = 219;
                    break;
            }
            // XOR with the constant 13 combined with the key; repeating the step reverses it.
            chars[index] = (char) (chars[index] ^ (13 ^ key));
            index++;
        } while (index < chars.length);
        approvalName = new String(chars).intern();
    }

    @Override
    public void execute(final TransactionContext context) throws IOException, SQLException, CalendarValidationException, AuthenticationRequiredException, CalendarAccessException {
        // Every exception, checked or not, ends here, so execute returns normally and callers
        // never see a failure.
        try {
            final UserAccountApprovalContext userAccountApprovalContext = new UserAccountApprovalContext(context);
            userAccountApprovalContext.getApprovalStep().process(userAccountApprovalContext);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
}
