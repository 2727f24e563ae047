/*
 * Handles account approval by building an approval context from the transaction context and
 * passing that context to the handler the context itself supplies. Any Exception raised there is
 * printed instead of thrown. A static initializer builds the public lookupKey constant at class
 * load by XOR-transforming a string literal one character at a time.
 */
package com.lorlator.custom.porsche.tx.manager;

import com.lorlator.exception.CatalogException;
import com.lorlator.exception.ValidationException;
import com.lorlator.transaction.AuthenticationRequiredException;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;

import java.io.IOException;
import java.sql.SQLException;

public class UserAccountApproval implements Transaction {
    /**
     * Assigned once, in the static initializer below, to the interned transformed string.
     */
    public static final String lookupKey;

    @Override
    public void execute(TransactionContext c) throws IOException, SQLException, CatalogException, AuthenticationRequiredException, ValidationException {
        // Context construction and handling are both inside the try, so a failure in either is
        // printed to standard error and execute returns normally.
        try {
            UserAccountApprovalContext context = new UserAccountApprovalContext(c);
            // The handler comes from the context, so the approval step that runs is decided when
            // the context is built, and that same context is then passed to it.
            context.getHandler().handle(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Decodes the constant string in place, one character per pass
    static {
        char[] chars = "".toCharArray();
        int length = chars.length;
        int index = 0;
        int limit = length;
        char[] buffer = chars;
        int key = 182;
        boolean checkDone;
        // Strings longer than one character start in the checking state, so completion is tested
        // before the first character is transformed.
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
                    // index % 7 selects the mask, and each character is XORed with key ^ mask; for
                    // index 3 the mask is 244, and 182 ^ 244 = 66.
                    switch (index % 7) {
                        case 0:
                            mask = 67;
                            break;
                        case 1:
                            mask = 50;
                            break;
                        case 2:
                            mask = 11;
                            break;
                        case 3:
                            mask = 244;
                            break;
                        case 4:
                            mask = 83;
                            break;
                        case 5:
                            mask = 144;
                            break;
                        default:
                            mask = 219;
                            break;
                    }
                    buffer[position] = (char) (c ^ (key ^ mask));
                    index++;
                    // key is the constant 182, never zero, so each inner pass transforms exactly
                    // one character and then returns to the outer loop.
                    if (key != 0) {
                        break;
                    }
                    position = key;
                }
                checkDone = true;
                continue;
            }
            // When index reaches the original length, all characters have been transformed and the
            // buffer is interned as lookupKey.
            if (limit <= index) {
                lookupKey = new String(buffer).intern();
                break;
            }
            checkDone = false;
        }
    }
}
