/*
 * Holds a string that build turns into a text node of the given document. Markup characters in it
 * are escaped when the node is serialized.
 */
package com.lorlator.xml;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public final class TextNodeBuilder implements NodeBuilder {
	final public String text;

	public TextNodeBuilder(final String text) {
		this.text = text;
	}

	@Override
	final public Node build(final Document d) {
		return d.createTextNode(text);
	}
}
