/*
 * Document source that hands its string to DocumentBuilder.parse(String), which treats the string
 * as a URI to fetch, not as XML text.
 */
package com.lorlator.xml;

import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

final class StringDocumentSource implements DocumentSource {
	final String xml;

	StringDocumentSource(final String text) {
		this.xml = text;
	}

	@Override
	final public Document parse(final DocumentBuilder b) throws SAXException, IOException {
		return b.parse(xml);
	}
}
