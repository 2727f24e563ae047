package com.lorlator.net;

import java.io.IOException;
import java.io.OutputStream;

import javax.mail.internet.ContentType;

/**
 * A body sent to the client: its media type and the bytes written when it is sent.
 */
public abstract class Content {

	/**
	 * Protected: only subclasses create content, each giving its type and bytes.
	 */
	protected Content() {
	}

	/** The media type the body is sent with. */
	public abstract ContentType getContentType();

	/** Writes the body's bytes to the stream. */
	public abstract void writeTo(OutputStream out) throws IOException;
}
