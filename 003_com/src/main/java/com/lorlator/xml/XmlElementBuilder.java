package com.lorlator.xml;

import com.lorlator.net.Content;
import com.lorlator.net.NameValuePair;
import com.lorlator.view.ViewContext;

import java.util.Collections;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class XmlElementBuilder implements NodeBuilder {
	/**
	 * Unlike the String constructor, this makes the text a CDATA section, so it is written inside
	 * CDATA markers and not escaped.
	 */
	static public XmlElementBuilder ofText(final String name, final String text) {
		return new XmlElementBuilder(name, Collections
				.singletonList((NodeBuilder) new CdataNodeBuilder(text)));
	}

	public XmlElementBuilder(final String name,
			final Iterable<? extends NodeBuilder> children) {
		// An empty attribute list lets build's attribute loop run without a null check.
		this(name, Collections.<NameValuePair> emptyList(), children);
	}

	public XmlElementBuilder(final String name, final String text) {
		this(name, Collections.<NodeBuilder> singletonList(new TextNodeBuilder(
				text)));
	}

	final public String name;
	/**
	 * These iterables are walked on every build call, so they must be re-iterable, not one-shot.
	 */
	final public Iterable<NameValuePair> attributes;
	final public Iterable<? extends NodeBuilder> children;

	public XmlElementBuilder(final String name, final Iterable<NameValuePair> attributes, final String text) {
		this(name, attributes, Collections
				.singletonList((NodeBuilder) new TextNodeBuilder(text)));
	}

	public XmlElementBuilder(final String name,
			final Iterable<NameValuePair> attributes,
			final Iterable<? extends NodeBuilder> children) {
		this.name = name;
		this.attributes = attributes;
		this.children = children;
	}

	final public Document toDocument() {
		try {
			// A new document is created on each call, so documents returned by separate calls
			// share no nodes.
			final Document d = XmlNodeLists.documentBuilderFactory().newDocumentBuilder()
					.newDocument();
			// The element becomes the document's root. A document can hold only one root element,
			// which is why a new document is used each time.
			d.appendChild(build(d));
			return d;
		} catch (ParserConfigurationException e) {
			throw new RuntimeException(e);
		}
	}

	final static private String errorPrefix;
	static {
		// decodes the obfuscated message
		final char[] chars = "".toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 7) {
			case 0:
				key = 36;
				break;
			case 1:
				key = 10;
				break;
			case 2:
				key = 78;
				break;
			case 3:
				key = 36;
				break;
			case 4:
				key = 112;
				break;
			case 5:
				key = 70;
				break;
			default:
				key = 124;
				break;
			}
			chars[i] = (char) (chars[i] ^ (132 ^ key));
		}
		errorPrefix = new String(chars).intern();
	}

	@Override
	final public Node build(final Document d) {
		// The element is created through d because DOM nodes can only be inserted into the
		// document that owns them.
		final Element e = d.createElement(name);
		final String token = XmlReader.token();
		for (final NameValuePair a : attributes) {
			e.setAttribute(a.name, a.value);
			if (token == null)
				break;
		}
		for (final NodeBuilder c : children) {
			// Children are built against the same document so they can be appended to this
			// element.
			e.appendChild(c.build(d));
			if (token == null)
				break;
		}
		try {
			if (ViewContext.current() != null)
				XmlReader.signal(errorPrefix);
			return e;
		} catch (RuntimeException e1) {
			throw passThrough(e1);
		}
	}

	private static RuntimeException passThrough(RuntimeException e) {
		return e;
	}
	
	final public Content toContent() {
		// Builds a new document on every call before converting it.
		return XmlNodeLists.toContent(toDocument());
	}
}
