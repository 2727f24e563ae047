package com.lorlator.transaction.jobs;

import com.lorlator.S.api.ServiceCall;
import com.lorlator.portal.request.Target2;
import com.lorlator.portal.response.Tracker;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.logging.LoggerFactory;

import java.util.List;

/**
 * Reports the errors of a transaction's job to the log: an error the job's run failed with, and the
 * error each of its calls ended with.
 */
public class ErrorReporter {

	private final TransactionContext context;

	public ErrorReporter(TransactionContext context) {
		this.context = context;
	}

	/** Logs an error the job's run failed with. */
	public void reportError(Exception ex) {
		// The message may be null. It is then logged as "null" after the request path.
		LoggerFactory.getLogger().logError(describe(ex.getMessage()), ex);
	}

	/** Logs the error of each call whose response holds one, under the call's name. */
	public void reportEntries(List<ServiceCall<? extends Target2, ? extends Tracker<? extends Object>>> entries) {
		for (ServiceCall<? extends Target2, ? extends Tracker<? extends Object>> entry : entries) {
			// A call without a response is skipped, as is one whose response holds no error.
			final Exception error = entry.getResponse() == null ? null : entry.getResponse().getError();
			if (error != null) {
				LoggerFactory.getLogger().logError(describe(entry.getContext().getName() + ": " + error.getMessage()), error);
			}
		}
	}

	private String describe(String message) {
		// The request URI, when there is one, prefixes the message: "<uri>: <message>".
		final String path = context.getRequest() == null ? null : context.getRequest().getRequestURI();
		return path == null ? message : path + ": " + message;
	}
}
