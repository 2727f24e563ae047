/*
 * Implementations feed their own input to a DocumentBuilder that the caller supplies, so the
 * caller keeps control of parser configuration.
 */
package com.lorlator.xml;

import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public interface DocumentSource {

	public Document parse(DocumentBuilder builder) throws SAXException, IOException;
}
