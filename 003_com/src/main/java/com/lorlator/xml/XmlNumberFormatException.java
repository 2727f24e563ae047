/*
 * NumberFormatException that also records the XmlReader it was raised for.
 */
package com.lorlator.xml;

final class XmlNumberFormatException extends NumberFormatException {
	final XmlReader owner;

	XmlNumberFormatException(final XmlReader owner, final String message) {
		super(message);
		this.owner = owner;
	}
}
