/*
 * Adapts XmlReader.parse to the StreamParser contract and rethrows SAX errors as IOException,
 * keeping the original error as the cause.
 */
package com.lorlator.xml;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.SAXException;

import com.lorlator.io.StreamParser;

final class XmlReaderParser extends StreamParser<XmlReader> {
	@Override
	final public XmlReader parse(final InputStream in) throws IOException {
		try {
			return XmlReader.parse(in);
		} catch (SAXException e) {
			throw new IOException(e);
		}
	}
}
