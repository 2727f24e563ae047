/*
 * Wraps a fixed string so that build can turn it into a CDATA section node of whatever document it
 * is given.
 */
package com.lorlator.xml;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class CdataNodeBuilder implements NodeBuilder {
	final public String text;

	public CdataNodeBuilder(final String text) {
		this.text = text;
	}

	@Override
	final public Node build(final Document d) {
		return d.createCDATASection(text);
	}
}
