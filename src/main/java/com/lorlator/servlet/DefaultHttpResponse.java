package com.lorlator.servlet;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.lorlator.net.Content;
import com.lorlator.net.HttpStatus;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

/**
 * A complete HTTP answer: its status, its headers and, where it has one, its body.
 */
public final class DefaultHttpResponse {

	private final HttpStatus status;
	private final List<ResponseHeader> headers;
	private final Optional<Content> body;

	DefaultHttpResponse(final HttpStatus status, final List<ResponseHeader> headers, final Optional<Content> body) {
		this.status = status;
		this.headers = headers;
		this.body = body;
	}

	public static Builder builder(final HttpStatus status) {
		return new Builder(status);
	}

	/**
	 * Sends the answer: the status, the headers, and the body with its content type.
	 */
	public void writeTo(final HttpServletResponse response) throws IOException {
		// Status and headers go first, because writing the body may commit the response, after
		// which they no longer take effect.
		response.setStatus(status.getCode());
		for (final ResponseHeader header : headers) {
			// addHeader, not setHeader, so several headers of one name are all sent.
			response.addHeader(header.getName(), header.getValue());
		}
		// Without a body, only the status and headers are sent.
		if (body.isPresent()) {
			final Content content = body.get();
			// The content type is set before the stream is taken and written.
			response.setContentType(content.getContentType().toString());
			final OutputStream out = response.getOutputStream();
			content.writeTo(out);
			out.flush();
		}
	}

	/**
	 * Collects the headers of an answer of the given status.
	 */
	public static final class Builder {

		private final HttpStatus status;
		/**
		 * The list is immutable once built, so a response's headers cannot change afterwards.
		 */
		private final ImmutableList.Builder<ResponseHeader> headers = ImmutableList.builder();

		Builder(final HttpStatus status) {
			this.status = status;
		}

		public Builder addHeader(final ResponseHeader header) {
			headers.add(header);
			return this;
		}

		public DefaultHttpResponse build(final Optional<? extends Content> body) {
			// This turns an Optional<? extends Content> into an Optional<Content>; the content is
			// unchanged.
			return new DefaultHttpResponse(status, headers.build(), Optional.<Content> fromNullable(body.orNull()));
		}
	}
}
