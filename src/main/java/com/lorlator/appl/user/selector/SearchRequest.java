package com.lorlator.appl.user.selector;

import com.lorlator.transaction.TransactionContext;

/**
 * A request of the user selector: the action it asks for and the text typed into the selector.
 */
public class SearchRequest {

	private final TransactionContext context;

	public SearchRequest(final TransactionContext context) {
		this.context = context;
	}

	public TransactionContext getContext() {
		return context;
	}

	/** The name of the {@link SearchAction} to perform. */
	public String getAction() {
		return context.getStringParameter("action");
	}

	/** The text the users' names or logins start with. */
	public String getTerm() {
		final String term = context.getStringParameter("term");
		// Never null: a missing term becomes empty, and surrounding spaces are removed before the
		// term is used as a prefix.
		return term == null ? "" : term.trim();
	}
}
