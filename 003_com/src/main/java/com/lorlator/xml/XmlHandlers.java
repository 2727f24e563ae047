package com.lorlator.xml;

import org.xml.sax.ContentHandler;

import com.lorlator.io.StreamHandler;

/**
 * Creates stream handlers that tolerate poorly formed xml documents.
 */
public final class XmlHandlers {

	/**
	 * Creates a tolerant xml reader that can parse malformed documents.
	 * @param handler the handler that receives the parse events.
	 * @return the stream handler that calls methods on the handler.
	 */
	static final public StreamHandler tolerantReader(final ContentHandler handler) {
		return new TagSoupStreamReader(handler);
	}

	/**
	 * Prevents construction.
	 */
	private XmlHandlers() {
		throw new AssertionError();
	}
}
