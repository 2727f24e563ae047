/*
 * Answers every external entity lookup with empty input, so the parser reads nothing through
 * public or system identifiers.
 */
package com.lorlator.xml;

import java.io.StringReader;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

final class EmptyEntityResolver implements EntityResolver {
	EmptyEntityResolver() {
	}
	@Override
	final public InputSource resolveEntity(final String publicId, final String systemId) {
		return new InputSource(new StringReader(""));
	}
}
