/*
 * Presents an existing DOM node as network content. writeTo serializes the node to the given
 * stream through XmlNodeLists.write, and getContentType returns the type fixed at construction.
 */
package com.lorlator.xml;

import com.lorlator.net.Content;

import java.io.OutputStream;

import javax.mail.internet.ContentType;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Node;

final class DocumentContent2 extends Content {
	final Node document;
	final ContentType contentType;

	DocumentContent2(final Node document, final ContentType contentType) {
		this.document = document;
		this.contentType = contentType;
	}

	@Override
	final public void writeTo(final OutputStream out) {
		// The node is serialized again on every call and is not cached.
		XmlNodeLists.write(document, new StreamResult(out), false);
	}

	@Override
	final public ContentType getContentType() {
		return contentType;
	}
}
