/*
 * Transaction that runs one user-selector search step. It wraps the context in a SearchRequest,
 * picks the SearchAction constant named by the request's action, and lets that constant perform
 * the request. Exceptions from these calls are not caught and reach the caller.
 */
package com.lorlator.tx.util;

import com.lorlator.appl.user.selector.SearchAction;
import com.lorlator.appl.user.selector.SearchRequest;
import com.lorlator.X.ProcessingException;
import com.lorlator.transaction.AuthenticationRequiredException;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;

import java.io.IOException;
import java.sql.SQLException;

public class UserSelectorSearcher implements Transaction {
    @Override
    public void execute(TransactionContext context) throws IOException, SQLException, ProcessingException,
            AuthenticationRequiredException {
        SearchRequest request = new SearchRequest(context);
        // Enum valueOf needs the exact, case-sensitive constant name; an unknown name throws
        // IllegalArgumentException and null throws NullPointerException.
        SearchAction action = SearchAction.valueOf(request.getAction());
        action.perform(request);
    }

    /**
     * Set once during class initialization by running decode over its literal.
     */
    public static final String decodedText = decode("");

    // XOR-decodes an obfuscated literal with a position-dependent key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 7) {
                case 0:
                    key = 195;
                    break;
                case 1:
                    key = 222;
                    break;
                case 2:
                    key = 19;
                    break;
                case 3:
                    key = 12;
                    break;
                case 4:
                    key = 51;
                    break;
                case 5:
                    key = 162;
                    break;
                default:
                    key = 11;
                    break;
            }
            // Each char is XORed with 55 XORed with the key picked by position modulo 7, so the
            // mask repeats every seven characters.
            chars[i] = (char) (chars[i] ^ (55 ^ key));
        }
        return new String(chars).intern();
    }
}
