/*
 * Runs a transaction by wrapping it in a content handler invoker that uses the context manager's
 * executor. When the invoker calls service, the subclass supplies an action result, which is
 * handed with the HTTP invocation context to a request content handler.
 */
package com.lorlator.transaction;

import com.lorlator.net.ActionResult;
import com.lorlator.net.ContentHandlerInvoker;
import com.lorlator.net.ContentServiceHandler;
import com.lorlator.servlet.HttpInvocationContext;
import com.lorlator.servlet.HttpRequestContentHandler;

public abstract class ContentHandlerTransaction implements Transaction {

	protected ContentHandlerTransaction() {
	}

	@Override
	public final void execute(final TransactionContext transactionContext) {
		createInvoker(transactionContext).invoke(transactionContext.httpInvocationContext());
	}

	private final ContentHandlerInvoker createInvoker(final TransactionContext transactionContext) {
		return new ContentHandlerInvoker(transactionContext.getContextManager().getExecutor(), this.createServiceHandler(transactionContext));
	}

	private final ContentServiceHandler createServiceHandler(final TransactionContext context) {
		return new ContentServiceHandler() {

			@Override
			public final void service(final HttpInvocationContext httpInvocationContext, final String jobRunnerIdentifier) {
				// contentHandler is called inside service, so the subclass builds its result only
				// when the invoker services the request.
				new HttpRequestContentHandler(httpInvocationContext, ContentHandlerTransaction.this.contentHandler(context)).handleContent();
			}
		};
	}

	protected abstract ActionResult contentHandler(TransactionContext transactionContext);
}
