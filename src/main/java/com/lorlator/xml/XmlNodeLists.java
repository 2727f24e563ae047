package com.lorlator.xml;

import com.lorlator.net.Content;
import com.lorlator.net.ContentTypes;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * The XML parsers and writers of the application, and the sources documents are parsed from.
 */
public final class XmlNodeLists {

	private XmlNodeLists() {
		// Throws so that even reflection cannot create an instance of this holder of static
		// methods.
		throw new AssertionError();
	}

	/** A namespace-aware factory that processes documents securely. */
	public static DocumentBuilderFactory documentBuilderFactory() {
		final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		try {
			// Secure processing limits entity expansion and similar costs. A parser without this
			// feature makes the method throw rather than return a factory without the limits.
			factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
		} catch (final ParserConfigurationException e) {
			throw new IllegalStateException(e);
		}
		return factory;
	}

	/** A parser that resolves external entities with the resolver given. */
	public static DocumentBuilder newDocumentBuilder(final EntityResolver entityResolver) {
		try {
			final DocumentBuilder builder = documentBuilderFactory().newDocumentBuilder();
			// The document's external entities go to this resolver instead of the parser's default
			// lookup.
			builder.setEntityResolver(entityResolver);
			return builder;
		} catch (final ParserConfigurationException e) {
			throw new IllegalStateException(e);
		}
	}

	public static DocumentSource fromStream(final InputStream in) {
		return new InputStreamDocumentSource(in);
	}

	public static DocumentSource fromReader(final Reader in) {
		return new ReaderDocumentSource(in);
	}

	public static DocumentSource fromFile(final File file) {
		return new FileDocumentSource(file);
	}

	/** The document at the address. */
	public static DocumentSource fromUri(final String uri) {
		// The address is read again each time the source is parsed.
		return builder -> builder.parse(uri);
	}

	/** The nodes as a list. */
	public static List<Node> wrap(final NodeList nodes) {
		return new NodeListAdapter(nodes);
	}

	/** Parses the input as a document. */
	public static Node parseNode(final InputSource in) {
		try {
			// Each call makes a new parser, because parsers may not be shared between threads. Bad
			// XML becomes IllegalArgumentException and read failures become UncheckedIOException,
			// so callers see no checked exceptions.
			return documentBuilderFactory().newDocumentBuilder().parse(in);
		} catch (final ParserConfigurationException e) {
			throw new IllegalStateException(e);
		} catch (final SAXException e) {
			throw new IllegalArgumentException(e);
		} catch (final IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** The document as an XML body in UTF-8. */
	public static Content toContent(final Document document) {
		return new DocumentContent2(document, ContentTypes.toContentType(ContentTypes.XML_UTF_8.withCharset(
				java.nio.charset.StandardCharsets.UTF_8)));
	}

	/** Writes the node as XML text to the result, indented where asked. */
	public static void write(final Node node, final Result result, final boolean indent) {
		try {
			// Each call makes a new transformer, because transformers are not safe to share
			// between threads.
			final Transformer transformer = TransformerFactory.newInstance().newTransformer();
			// With a writer as the result, only the declaration says UTF-8; the writer chooses the
			// bytes.
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			transformer.setOutputProperty(OutputKeys.INDENT, indent ? "yes" : "no");
			transformer.transform(new DOMSource(node), result);
		} catch (final TransformerException e) {
			throw new IllegalStateException(e);
		}
	}
}
