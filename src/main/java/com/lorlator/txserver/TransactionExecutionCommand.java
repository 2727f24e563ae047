/*
 * Creates the transaction through its no-argument constructor and runs it on the request's
 * context. It then acts on the first outcome the context holds, checked in a fixed order: a
 * redirect URL, then a redirect query string, then a top-frame location. Failing all three, it
 * prints the page buffer unless the transaction already sent its own answer. The work is not
 * committed here.
 */
package com.lorlator.txserver;

import com.lorlator.servlet.Servlets;
import com.lorlator.transaction.Transaction;

import java.util.concurrent.Callable;

/**
 * Runs one transaction class for a request and sends what it left on its context: a redirect, or
 * the page it built. On failure the work done on the request's connection is undone and the
 * failure goes to the caller.
 */
final class TransactionExecutionCommand implements Callable<Void> {

	private final TransactionContextImpl context;
	private final Class<?> txClass;
	private final String txCode;
	private final boolean systemTransaction;

	TransactionExecutionCommand(final TransactionContextImpl context, final Class<?> txClass, final String txCode,
			final boolean systemTransaction) {
		this.context = context;
		this.txClass = txClass;
		this.txCode = txCode;
		this.systemTransaction = systemTransaction;
	}

	@Override
	public Void call() throws Exception {
		// The class needs a no-argument constructor that can be called. If creation throws, the
		// failure propagates without the rollback below.
		final Transaction transaction = (Transaction) txClass.getDeclaredConstructor().newInstance();
		try {
			transaction.execute(context);
		} catch (final Exception | Error e) {
			// Errors are caught as well as exceptions, so the connection's work is undone for
			// every failure before it is rethrown unchanged.
			context.rollback();
			throw e;
		}
		if (context.getRedirectUrl() != null) {
			Servlets.redirect(context.getRequest(), context.getResponse(), context.getRedirectUrl());
		} else if (context.getRedirectQueryString() != null) {
			// For example, the URI /tx/News with the query string a=1 redirects to /tx/News?a=1.
			Servlets.redirect(context.getRequest(), context.getResponse(),
					context.getRequest().getRequestURI() + "?" + context.getRedirectQueryString());
		} else if (context.getTopLocationQueryString() != null) {
			// A script moving the top frame reloads the whole window, where a plain redirect would
			// only change the frame the request came from.
			context.getWriter().println("<script type=\"text/javascript\">top.location.href = '"
					+ jsString(context.getRequest().getRequestURI() + "?" + context.getTopLocationQueryString())
					+ "';</script>");
		} else if (!context.isResponseWritten()) {
			// Without a view, only what the transaction wrote into the page buffer is sent.
			if (context.getView() != null) {
				context.getView().render(context);
			}
			context.getWriter().print(context.getPageBuffer());
		}
		return null;
	}

	private static String jsString(final String text) {
		// Backslashes are escaped first, so the backslashes the later steps add are not doubled.
		// Replacing < with \x3c keeps a "</script>" in the text from closing the script block.
		return text.replace("\\", "\\\\").replace("'", "\\'").replace("<", "\\x3c").replace("\n", "\\n").replace("\r", "\\r");
	}

	@Override
	public String toString() {
		return (systemTransaction ? "system transaction " : "transaction ") + txCode + " (" + txClass.getName() + ")";
	}
}
