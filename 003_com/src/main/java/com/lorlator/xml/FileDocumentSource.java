/*
 * Document source backed by a file. Parsing hands the file straight to the builder, which opens
 * and reads it.
 */
package com.lorlator.xml;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

final class FileDocumentSource implements DocumentSource {
	final File file;

	FileDocumentSource(final File in) {
		this.file = in;
	}

	@Override
	final public Document parse(final DocumentBuilder b) throws SAXException, IOException {
		return b.parse(file);
	}
}
