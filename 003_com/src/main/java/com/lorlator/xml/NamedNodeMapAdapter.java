/*
 * Read-only List view of a DOM attribute map. Index access and size read straight through to the
 * map, so later changes to the map are visible.
 */
package com.lorlator.xml;

import java.util.AbstractList;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

final class NamedNodeMapAdapter extends AbstractList<Node> {
	final NamedNodeMap attributes;

	NamedNodeMapAdapter(final NamedNodeMap attributes) {
		this.attributes = attributes;
	}

	@Override
	final public Node get(final int index) {
		return attributes.item(index);
	}

	@Override
	final public int size() {
		return attributes.getLength();
	}
}
