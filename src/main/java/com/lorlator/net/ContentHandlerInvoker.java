package com.lorlator.net;

import com.lorlator.servlet.HttpInvocationContext;

import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;

/**
 * Serves an HTTP call as a job of the application's job runner: the job gets an id of its own,
 * and the call waits for it to end, so that its answer is written before the response closes.
 */
public final class ContentHandlerInvoker {

	private final Executor jobRunner;
	private final ContentServiceHandler handler;

	public ContentHandlerInvoker(final Executor jobRunner, final ContentServiceHandler handler) {
		this.jobRunner = jobRunner;
		this.handler = handler;
	}

	public void invoke(final HttpInvocationContext httpInvocationContext) {
		final String jobId = UUID.randomUUID().toString();
		// A Runnable with a null result: get() only reports whether the job ended or failed.
		final FutureTask<Void> job = new FutureTask<Void>(() -> handler.service(httpInvocationContext, jobId), null);
		jobRunner.execute(job);
		try {
			// Blocks the request thread until the job ends, so the response stays open while the
			// job writes.
			job.get();
		} catch (InterruptedException e) {
			// Keeps the interrupt flag; the job is not cancelled and may still run.
			Thread.currentThread().interrupt();
			throw new IllegalStateException("Interrupted while serving the call", e);
		} catch (ExecutionException e) {
			// Unchecked failures of the handler are rethrown as they are; checked ones and errors
			// come wrapped.
			if (e.getCause() instanceof RuntimeException) {
				throw (RuntimeException) e.getCause();
			}
			throw new IllegalStateException(e.getCause());
		}
	}
}
