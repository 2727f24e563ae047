/*
 * NullPointerException that also records the XmlReader it was raised for.
 */
package com.lorlator.xml;

final class XmlNullPointerException extends NullPointerException {
	final XmlReader owner;

	XmlNullPointerException(final XmlReader owner,
			final String message) {
		super(message);
		this.owner = owner;
	}
}
