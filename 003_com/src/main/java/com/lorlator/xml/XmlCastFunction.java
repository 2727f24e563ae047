/*
 * Function that casts its input to XmlReader.
 */
package com.lorlator.xml;

import com.google.common.base.Function;

class XmlCastFunction implements Function<Object, XmlReader> {
	final XmlReader source;
	XmlCastFunction(final XmlReader source) {
		this.source = source;
	}
	@Override
	final public XmlReader apply(final Object target) {
		// An input that is not an XmlReader throws ClassCastException; null passes through as
		// null.
		return ((XmlReader) target);
	}
}
