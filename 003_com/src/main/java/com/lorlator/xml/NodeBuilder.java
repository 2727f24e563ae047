/*
 * Describes a node that can be created on demand inside a given document.
 */
package com.lorlator.xml;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public interface NodeBuilder {
	Node build(final Document d);
}
