package com.lorlator.servlet;

import com.lorlator.net.ActionResult;
import com.lorlator.net.Content;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;

/**
 * Hands the content an HTTP request brings to its handler, and answers the request with the
 * content the handler gives back, if any.
 */
public final class HttpRequestContentHandler {

	private final HttpInvocationContext invocation;
	private final ActionResult handler;

	public HttpRequestContentHandler(final HttpInvocationContext invocation, final ActionResult handler) {
		this.invocation = invocation;
		this.handler = handler;
	}

	public void handleContent() {
		try {
			final Content answer = handler.loadFromRequest(invocation.getRequest());
			// A null answer writes nothing and leaves the response as the handler set it.
			if (answer != null) {
				invocation.getResponse().setContentType(answer.getContentType().toString());
				final OutputStream out = invocation.getResponse().getOutputStream();
				answer.writeTo(out);
				out.flush();
			}
		} catch (IOException e) {
			// The exception is rethrown unchecked so handleContent declares none; the original
			// IOException is the cause.
			throw new UncheckedIOException(e);
		}
	}
}
