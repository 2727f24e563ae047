package com.lorlator.view;

/**
 * The URL of the page a context shows: the link to its transaction, with a query string added where one is given.
 */
public class PageUrlBuilder {

	private final ViewContext context;

	private final String query;

	/** @param query the query string to add, null for none */
	public PageUrlBuilder(final ViewContext context, final String query) {
		this.context = context;
		this.query = query;
	}

	@Override
	public String toString() {
		// Built anew on each call from the context's current transaction code. The query is added
		// after '?' or '&'.
		return context.getTransactionUrl(context.getTxCode(), query);
	}
}
