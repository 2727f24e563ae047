package com.lorlator.xml;

import com.lorlator.net.NetResponse;

import java.io.File;
import java.io.InputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Helpers for XML documents: the parser factory, the sources documents are read from, node lists
 * as lists, and a document as the answer to a request.
 */
final class XmlSupport {

	private XmlSupport() {
	}

	/** A namespace-aware factory of parsers that resolve no external entities. */
	static DocumentBuilderFactory documentBuilderFactory() {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		// Entity references stay as nodes rather than being replaced by their text.
		factory.setExpandEntityReferences(false);
		factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
		factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_SCHEMA, "");
		return factory;
	}

	static List<Node> asList(NodeList nodes) {
		// Copies the nodes now, so later changes to a live node list do not show in the result.
		List<Node> list = new ArrayList<>(nodes.getLength());
		for (int i = 0; i < nodes.getLength(); i++) {
			list.add(nodes.item(i));
		}
		return list;
	}

	/**
	 * A stream or reader input is consumed by the first parse, so parse it only once.
	 */
	static XmlInput inputFromStream(InputStream stream) {
		return builder -> builder.parse(stream);
	}

	static XmlInput inputFromReader(Reader reader) {
		// The InputSource has no system id, so relative references in the document cannot be
		// resolved.
		return builder -> builder.parse(new InputSource(reader));
	}

	static XmlInput inputFromUrl(String url) {
		return builder -> builder.parse(url);
	}

	static XmlInput inputFromFile(File file) {
		return builder -> builder.parse(file);
	}

	/** The document as an answer, written in UTF-8. */
	static NetResponse resultOf(Document document) {
		return out -> {
			try {
				// The transformer is made on each write, so the answer can be written more than
				// once and from any thread.
				Transformer transformer = TransformerFactory.newInstance().newTransformer();
				transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
				transformer.transform(new DOMSource(document), new StreamResult(out));
			} catch (TransformerException e) {
				// Transform failures are wrapped as I/O errors, with the cause kept.
				throw new java.io.IOException(e);
			}
		};
	}
}
