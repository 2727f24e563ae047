/*
 * Sets a JSON content type on the response, then stores the subclass's content on the context; any
 * exception becomes a 500 status and an error log entry.
 */
package com.lorlator.transaction;

import com.lorlator.net.Content;
import com.lorlator.net.ContentTypes2;
import com.lorlator.util.logging.BaseLogger;
import com.lorlator.util.logging.LogLevel;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

public abstract class JsonTransaction implements Transaction {

	protected JsonTransaction() {
	}

	/**
	 * Executes the desired <code>Transaction</code>.
	 * 
	 * @param context
	 *            - Provides access to the <code>Request</code>.
	 */
	@Override
	public void execute(final TransactionContext context) throws IOException {

		try {
			context.getResponse().setContentType(ContentTypes2.json().toString());
			context.setContent(createContent(context));
		} catch (final Exception e) {
			context.getResponse().setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			BaseLogger.getDefaultLogger().log(LogLevel.ERROR, e.getMessage(), e);
		}
	}

	protected abstract Content createContent(TransactionContext context) throws IOException;
}
