package com.lorlator.xml;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * A part of an XML document under construction: an element or a text.
 */
public interface FormPart {

	/**
	 * Builds this part as a node of the document.
	 */
	Node toNode(Document document);
}
