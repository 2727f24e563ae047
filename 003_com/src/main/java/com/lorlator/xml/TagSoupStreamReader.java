/*
 * Runs a TagSoup parser over the stream and forwards the SAX events to the stored content handler,
 * so poorly formed markup can still be consumed.
 */
package com.lorlator.xml;

import java.io.IOException;
import java.io.InputStream;

import org.ccil.cowan.tagsoup.Parser;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import com.lorlator.io.StreamHandler;

final class TagSoupStreamReader implements StreamHandler {
	final ContentHandler handler;

	TagSoupStreamReader(final ContentHandler handler) {
		this.handler = handler;
	}

	@Override
	final public void read(final InputStream in) throws IOException {
		// A new parser is made for each read, but the same handler receives the events of every
		// read.
		final Parser parser = new Parser();
		parser.setContentHandler(handler);
		try {
			parser.parse(new InputSource(in));
		} catch (SAXException e) {
			// The SAX failure becomes the cause of an IOException to fit the StreamHandler
			// signature.
			final IOException ioe = new IOException();
			ioe.initCause(e);
			throw ioe;
		}
	}
}
