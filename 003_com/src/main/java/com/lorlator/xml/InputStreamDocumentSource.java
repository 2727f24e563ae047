/*
 * Document source backed by a byte stream that is already open. Nothing here closes the stream, so
 * the caller keeps ownership of it.
 */
package com.lorlator.xml;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

final class InputStreamDocumentSource implements DocumentSource {
	final InputStream stream;

	InputStreamDocumentSource(final InputStream in) {
		this.stream = in;
	}

	@Override
	final public Document parse(final DocumentBuilder b) throws SAXException, IOException {
		return b.parse(stream);
	}
}
