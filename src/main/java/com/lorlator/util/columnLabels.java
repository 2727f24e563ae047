package com.lorlator.util;

import com.lorlator.transaction.TransactionContext;

/**
 * The labels the access log records a request under.
 */
public final class columnLabels {

	private columnLabels() {
	}

	/**
	 * The label of the transaction a request opens: the path it was requested at.
	 */
	public static String getLabel(final TransactionContext context) {
		// getRequestURI leaves out the query string, so one path gives one label whatever its
		// parameters.
		return context.getRequest().getRequestURI();
	}
}
