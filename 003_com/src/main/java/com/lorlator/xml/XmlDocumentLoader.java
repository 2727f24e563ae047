package com.lorlator.xml;

import com.lorlator.io.EncodedStream;
import com.lorlator.net.Content;
import com.lorlator.net.ResourceLoader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Loads an xml document from an input stream as an xml object.
 */
public final class XmlDocumentLoader extends ResourceLoader {
	/**
	 * How the document is to be converted and returned.
	 */
	private final DocumentConverter converter;

	/**
	 * Creates a new document loader that parses the xml document from the stream, converts it, and returns the result.
	 * @param converter the document transformer.
	 */
	public XmlDocumentLoader(DocumentConverter converter) {
		this.converter = converter;
	}

	/**
	 * Parses the stream as an xml document, converts it to a content instance, and returns the result.
	 * @param in the input source.
	 * @return the converted content.
	 */
	@Override
	final protected Content parseStream(final InputStream in) throws IOException {
		return parseWith(XmlNodeLists.fromStream(in));
	}

	/**
	 * Parses the document using the document source, converts the resulting xml document, and returns the result.
	 * @param source the source that provides and parses the xml document.
	 * @return the transformed content object.
	 * @throws IOException i/o error.
	 */
	private final Content parseWith(final DocumentSource source) throws IOException {
		try {
			return converter.convert(source.parse(newDocumentBuilder2()));
		} catch (SAXException e) {
			final IOException ioe = new IOException();
			ioe.initCause(e);
			throw ioe;
		}
	}

	private static final DocumentBuilder newDocumentBuilder2() {
		try {
			return XmlNodeLists.documentBuilderFactory().newDocumentBuilder();
		} catch (final ParserConfigurationException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * {@inheritDoc}
	 * @param url {@inheritDoc}
	 * @return {@inheritDoc}
	 * @throws IOException {@inheritDoc}
	 */
	@Override
	final public Content loadUrl(final URL url) throws IOException {
		return parseWith(XmlNodeLists.fromUri(url.toExternalForm()));
	}

	/**
	 * {@inheritDoc}
	 * @param file {@inheritDoc}
	 * @throws IOException {@inheritDoc}
	 */
	@Override
	final public void loadFile(final File file) throws IOException {
		parseWith(XmlNodeLists.fromFile(file));
	}

	/**
	 * {@inheritDoc}
	 * @param content {@inheritDoc}
	 * @return {@inheritDoc}
	 * @throws IOException {@inheritDoc}
	 */
	@Override
	final protected Content loadReader(final EncodedStream content) throws IOException {
		final Reader in = new InputStreamReader(content.stream, content.charset);
		try {
			return parseWith(XmlNodeLists.fromReader(in));
		} finally {
			in.close();
		}
	}
}
