package com.lorlator.xml;

import com.lorlator.net.Content;

import org.w3c.dom.Document;

/**
 * Converts an xml document into a content object.
 */
public interface DocumentConverter {

	/**
	 * Converts the content of an xml document into a content object.
	 * @param source the document containing the source content.
	 * @return the converted content.
	 */
	public Content convert(Document source);
}
