package com.lorlator.net;

import java.io.IOException;
import java.io.OutputStream;

import javax.mail.internet.ContentType;

/**
 * The body of a response or message: its content type and the bytes it writes.
 */
public abstract class JsonResponse {

	/** The MIME type (with charset, where the body is text) of the body. */
	public abstract ContentType getContentType();

	/** Writes the body to the stream; the caller closes it. */
	public abstract void writeTo(OutputStream out) throws IOException;
}
