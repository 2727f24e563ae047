package com.lorlator.gadgets;

import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;

/**
 * A transaction that answers with one gadget, a small box of a page that the subclass builds:
 * its content goes into the page buffer.
 */
public abstract class GadgetTransaction implements Transaction {

	@Override
	public void execute(TransactionContext context) throws Exception {
		// createGadget must return a gadget: a null one fails here with NullPointerException.
		context.getPageBuffer().append(createGadget(context).getContent());
	}

	/** The gadget to show, built for the request of the context. */
	protected abstract Gadget createGadget(TransactionContext context);
}
