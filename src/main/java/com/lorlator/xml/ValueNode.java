package com.lorlator.xml;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * A value of an XML document under construction, kept verbatim in a CDATA section.
 */
public final class ValueNode implements FormPart {

	public final String text;

	public ValueNode(String text) {
		this.text = text;
	}

	@Override
	public Node toNode(Document document) {
		// Unlike a text node, the content is written unescaped inside a CDATA section.
		return document.createCDATASection(text);
	}
}
