package com.lorlator.appl.manager;

import com.lorlator.transaction.TransactionContext;

/**
 * What an action on enrollment requests works with: the request's transaction context and the
 * reviewer signed in.
 */
public class RequestContext {

	private final TransactionContext context;

	public RequestContext(final TransactionContext context) {
		this.context = context;
	}

	public TransactionContext getContext() {
		return context;
	}

	/** The signed-in reviewer, null for a guest. */
	public String getReviewerId() {
		// Read through the context's user session on every call, not kept, so it follows whatever
		// the session holds now.
		return context.getUserSession().getUserId();
	}
}
