package com.lorlator.appl.action;

import com.lorlator.transaction.TransactionContext;

/**
 * The outcome of an action, applied to the transaction context that answers the request.
 */
public interface ActionResult {

    /**
     * Implementations put their outcome onto the given context instead of returning it.
     */
    void applyTo(TransactionContext tc);
}
