/*
 * Document source backed by a character reader. Because the text reaches the parser already
 * decoded, a declared encoding is not used to read bytes.
 */
package com.lorlator.xml;

import java.io.IOException;
import java.io.Reader;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

final class ReaderDocumentSource implements DocumentSource {
	final Reader in;

	ReaderDocumentSource(final Reader in) {
		this.in = in;
	}

	@Override
	final public Document parse(final DocumentBuilder b) throws SAXException, IOException {
		return b.parse(new InputSource(in));
	}
}
