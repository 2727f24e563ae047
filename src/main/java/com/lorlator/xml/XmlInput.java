package com.lorlator.xml;

import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * A source of an XML document: a stream, a reader, a file or an address, parsed on demand.
 */
interface XmlInput {

	/**
	 * A stream or reader source is consumed by the first call.
	 */
	Document parse(DocumentBuilder builder) throws SAXException, IOException;
}
