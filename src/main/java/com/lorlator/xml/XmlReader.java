package com.lorlator.xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * An xml document read from a stream.
 */
public final class XmlReader {
	private static final Logger LOG = Logger.getLogger(XmlReader.class.getName());

	private final Document document;

	private XmlReader(final Document document) {
		this.document = document;
	}

	/**
	 * Parses the stream as an xml document, without resolving external entities.
	 */
	public static XmlReader parse(final InputStream in) throws IOException, SAXException {
		// Uses the namespace-aware, secure-processing factory. External entities go to the
		// resolver instead of the parser's default lookup.
		return new XmlReader(XmlNodeLists.newDocumentBuilder(new EmptyEntityResolver()).parse(in));
	}

	/**
	 * The name readers of this kind are known by.
	 */
	static String token() {
		return XmlReader.class.getSimpleName();
	}

	/**
	 * Logs the message of a reader or builder.
	 */
	static void signal(final String message) {
		// Logged at FINE, so the message appears only when this logger is set to FINE or finer.
		LOG.log(Level.FINE, message);
	}
}
