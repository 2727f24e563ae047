package com.lorlator.xml;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * A text of an XML document under construction.
 */
public final class TextNode implements FormPart {

	public final String text;

	public TextNode(String text) {
		this.text = text;
	}

	@Override
	public Node toNode(Document document) {
		// Markup characters in the text are escaped when the document is serialized.
		return document.createTextNode(text);
	}
}
