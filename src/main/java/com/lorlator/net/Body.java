package com.lorlator.net;

import java.io.IOException;
import java.io.Writer;
import java.nio.charset.Charset;

/**
 * A text body of a request or message, written in its charset either as bytes or as characters.
 */
public abstract class Body extends JsonResponse {

	/** The charset the body's text is encoded in. */
	protected final Charset charset;

	/**
	 * Subclasses encode their text with this charset when writing bytes.
	 */
	protected Body(final Charset charset) {
		this.charset = charset;
	}

	/** Writes the body's text to the writer; the caller closes it. */
	public abstract void writeTo(Writer writer) throws IOException;
}
