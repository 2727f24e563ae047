/*
 * Transaction that renders the Tincan statement log browser in the admin role. Class
 * initialization builds a public interned string constant by transforming each character of a
 * literal. Execute then creates a log browser for the current context and asks the browser's page
 * to render it. Unlike the user-role browser in this package, it neither reads nor sets the shared
 * throttled flag.
 */
package com.lorlator.tx.tincan;

import com.lorlator.appl.tincan.TincanLogBrowser;
import com.lorlator.appl.tincan.TincanRole;
import com.lorlator.exception.CatalogException;
import com.lorlator.exception.ValidationException;
import com.lorlator.transaction.AuthenticationRequiredException;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;

import java.io.IOException;
import java.sql.SQLException;

public class AdminTincanStatementLogBrowser implements Transaction {
    public static final String label;

    static {
        char[] chars = "".toCharArray();
        int index = 0;
        // Each character is XOR-decoded with a fixed key and a mask that cycles every seven positions.
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 74;
                    break;
                case 1:
                    mask = 200;
                    break;
                case 2:
                    mask = 38;
                    break;
                case 3:
                    mask = 66;
                    break;
                case 4:
                    mask = 138;
                    break;
                case 5:
                    mask = 144;
                    break;
                default:
                    mask = 21;
                    break;
            }
            // Each character's key combines the fixed value with its position's mask, so the same
            // step applied again would reverse it.
            chars[index] = (char) (chars[index] ^ (207 ^ mask));
            index++;
        } while (index < chars.length);
        label = new String(chars).intern();
    }

    @Override
    public void execute(TransactionContext context)
            throws IOException, SQLException, CatalogException, AuthenticationRequiredException, ValidationException {
        TincanLogBrowser browser = new TincanLogBrowser(context, TincanRole.ADMIN);
        // Nothing is caught here, so IO and SQL errors from rendering reach the caller unchanged.
        browser.getPage().render(browser);
    }
}
