package com.lorlator.portal.request;

import com.lorlator.transaction.TransactionContext;

import javax.servlet.http.HttpServletRequest;

/**
 * The input of a portal API call, read from the parameters of the HTTP request of the transaction
 * that makes the call.
 */
public abstract class Target2 {

	/** Reads this request's values from the transaction's HTTP request. */
	public abstract void bind(TransactionContext context) throws Exception;

	/** The named parameter of the transaction's HTTP request, or null. */
	protected static String parameter(TransactionContext context, String name) {
		HttpServletRequest request = context.getRequest();
		// Without an HTTP request every parameter reads as absent, so the typed readers fall back
		// to their defaults.
		return request == null ? null : request.getParameter(name);
	}

	/** The named parameter as a number, or the default when it is not given. */
	protected static int intParameter(TransactionContext context, String name, int defaultValue) {
		String value = parameter(context, name);
		// An empty value counts as not given. Any other non-numeric text, such as "abc", makes
		// Integer.parseInt throw NumberFormatException.
		return value == null || value.isEmpty() ? defaultValue : Integer.parseInt(value);
	}
}
