/*
 * Loads XML from a stream, URL, file or reader, parses it into a DOM and passes the result to a
 * DocumentMapper, which produces a NetResponse. XmlSupport wraps each source as an XmlInput, and
 * handle then parses it with a newly created DocumentBuilder. A SAXException raised during parsing
 * is rethrown as an IOException with the SAX error as its cause, which fits the IOException
 * signatures of the loader methods.
 */
package com.lorlator.xml;

import com.lorlator.net.AbstractLoader;
import com.lorlator.net.NetResponse;
import com.lorlator.resource.InputContext;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public final class XmlResourceLoader extends AbstractLoader {

	private final DocumentMapper documentMapper;

	public XmlResourceLoader(DocumentMapper documentMapper) {
		this.documentMapper = documentMapper;
	}

	@Override
	protected final NetResponse readStream(InputStream stream) throws IOException {
		return handle(XmlSupport.inputFromStream(stream));
	}

	private final NetResponse handle(XmlInput input) throws IOException {
		try {
			return documentMapper.map(input.parse(createBuilder()));
		} catch (SAXException e) {
			IOException io = new IOException();
			io.initCause(e);
			throw io;
		}
	}

	private static final DocumentBuilder createBuilder() {
		try {
			return XmlSupport.documentBuilderFactory().newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public final NetResponse load(URL url) throws IOException {
		return handle(XmlSupport.inputFromUrl(url.toExternalForm()));
	}

	@Override
	public final void loadFile(File file) throws IOException {
		// The mapped response is discarded, so only the effects of parsing and mapping remain, or
		// the exception they throw.
		handle(XmlSupport.inputFromFile(file));
	}

	@Override
	protected final NetResponse readContext(InputContext context) throws IOException {
		InputStreamReader reader = new InputStreamReader(context.stream, context.charset);
		try {
			return handle(XmlSupport.inputFromReader(reader));
		} finally {
			// Closing the InputStreamReader also closes context.stream, whether parsing succeeded
			// or threw.
			reader.close();
		}
	}

}
