package com.lorlator.auth.handler;

import com.lorlator.appl.user.User3;
import com.lorlator.transaction.TransactionContext;

/**
 * Finds the user a request is signed in as.
 */
public interface AuthHandler {

    /**
     * @return the signed-in user, or null when the request carries none
     */
    User3 authenticate(TransactionContext ctx);
}
