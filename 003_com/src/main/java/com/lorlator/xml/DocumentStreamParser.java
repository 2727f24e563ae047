/*
 * Parses a whole byte stream into a DOM document, using a builder that carries the stored entity
 * resolver. SAX parse errors are rethrown as IOException, so callers deal only with the stream
 * parser's checked exception.
 */
package com.lorlator.xml;

import java.io.IOException;
import java.io.InputStream;

import org.w3c.dom.Document;
import org.xml.sax.EntityResolver;
import org.xml.sax.SAXException;

import com.lorlator.io.StreamParser;

final class DocumentStreamParser extends StreamParser<Document> {
	final EntityResolver entityResolver;

	DocumentStreamParser(final EntityResolver entityResolver) {
		this.entityResolver = entityResolver;
	}

	@Override
	final public Document parse(final InputStream in) throws IOException {
		try {
			return XmlNodeLists.newDocumentBuilder(entityResolver).parse(in);
		} catch (SAXException e) {
			throw new IOException(e);
		}
	}
}
