package com.lorlator.auth.handler;

import com.lorlator.appl.user.User;
import com.lorlator.transaction.TransactionContext;

/**
 * Finds the user a request is signed in as.
 */
public interface AuthHandler {

    /**
     * @return the signed-in user, or null when the request carries none
     */
    User authenticate(TransactionContext ctx);
}
