/*
 * Read-only List view over a DOM NodeList. get and size read straight through, so changes to a
 * live list show up.
 */
package com.lorlator.xml;

import java.util.AbstractList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

final class NodeListAdapter extends AbstractList<Node> {
	final NodeList nodes;

	NodeListAdapter(final NodeList nodes) {
		this.nodes = nodes;
	}

	@Override
	final public Node get(final int index) {
		return nodes.item(index);
	}

	@Override
	final public int size() {
		return nodes.getLength();
	}
}
