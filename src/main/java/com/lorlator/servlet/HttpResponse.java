package com.lorlator.servlet;

import com.google.common.base.Optional;
import com.lorlator.net.Content;
import com.lorlator.net.HttpStatus;
import com.lorlator.view.ViewContext;

/**
 * The answers of the application's HTTP services, one method a status.
 */
public final class HttpResponse {

	/**
	 * There are no instances; only the static factories are used.
	 */
	private HttpResponse() {
	}

	/**
	 * The page contexts the answers of the HTTP services are written in: none, as these answers
	 * are not pages (an empty array, never null).
	 */
	public static ViewContext[] pageContexts() {
		return new ViewContext[0];
	}

	public static DefaultHttpResponse.Builder builder(final HttpStatus status) {
		return DefaultHttpResponse.builder(status);
	}

	public static DefaultHttpResponse ok(final Content body) {
		return withBody(HttpStatus.OK, body);
	}

	public static DefaultHttpResponse badRequest(final Content body) {
		return withBody(HttpStatus.BAD_REQUEST, body);
	}

	public static DefaultHttpResponse forbidden(final Content body) {
		return withBody(HttpStatus.FORBIDDEN, body);
	}

	public static DefaultHttpResponse notFound(final Content body) {
		return withBody(HttpStatus.NOT_FOUND, body);
	}

	public static DefaultHttpResponse methodNotAllowed(final Content body) {
		return withBody(HttpStatus.METHOD_NOT_ALLOWED, body);
	}

	/** A 401 answer asking the client to sign in as the challenge says. */
	public static DefaultHttpResponse unauthorized(final Challenge challenge, final Content body) {
		// The challenge header is added so a 401 tells the client how to sign in.
		return builder(HttpStatus.UNAUTHORIZED).addHeader(ResponseHeader.wwwAuthenticate(challenge))
				.build(Optional.fromNullable(body));
	}

	private static DefaultHttpResponse withBody(final HttpStatus status, final Content body) {
		// A null body gives an answer with status and headers only.
		return builder(status).build(Optional.fromNullable(body));
	}
}
