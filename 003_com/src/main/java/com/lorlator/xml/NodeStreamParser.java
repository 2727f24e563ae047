/*
 * Parses a byte stream into a single DOM node by delegating to XmlNodeLists.parseNode.
 */
package com.lorlator.xml;

import java.io.InputStream;

import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import com.lorlator.io.StreamParser;

final class NodeStreamParser extends StreamParser<Node> {
	@Override
	final public Node parse(final InputStream in) {
		return XmlNodeLists.parseNode(new InputSource(in));
	}
}
