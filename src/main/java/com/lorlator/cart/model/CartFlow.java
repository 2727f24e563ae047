package com.lorlator.cart.model;

import com.lorlator.cart.exception.CartException;
import com.lorlator.transaction.TransactionContext;

/**
 * The steps of the payment of a cart.
 */
public interface CartFlow {

	/** Takes the request of the current step and tells what comes next. */
	CartStep next(TransactionContext context) throws CartException;
}
