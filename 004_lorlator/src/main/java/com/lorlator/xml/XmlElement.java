package com.lorlator.xml;

import com.lorlator.net.NameValuePair;
import com.lorlator.net.NetResponse;
import com.lorlator.view.ViewContext;

import java.util.Collections;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class XmlElement implements FormPart {

	public final String tagName;

	public final Iterable<NameValuePair> attributes;

	public final Iterable<? extends FormPart> children;

	public XmlElement(String tagName, Iterable<? extends FormPart> children) {
		this(tagName, Collections.<NameValuePair> emptyList(), children);
	}

	public XmlElement(String tagName, String value) {
		this(tagName, Collections.<FormPart> singletonList(new TextNode(value)));
	}

	public XmlElement(String tagName, Iterable<NameValuePair> attributes, String value) {
		this(tagName, attributes, Collections.<FormPart> singletonList(new TextNode(value)));
	}

	/**
	 * The iterables are stored as given and walked on every toNode call, so they must allow
	 * repeated iteration if an element is converted more than once.
	 */
	public XmlElement(String tagName, Iterable<NameValuePair> attributes, Iterable<? extends FormPart> children) {
		this.tagName = tagName;
		this.attributes = attributes;
		this.children = children;
	}

	public final Document toDocument() {
		try {
			Document document = XmlSupport.documentBuilderFactory().newDocumentBuilder().newDocument();
			document.appendChild(toNode(document));
			return document;
		} catch (ParserConfigurationException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public final Node toNode(Document document) {
		Element element = document.createElement(tagName);
		// If the state is null, both loops below stop after their first item, so only the first
		// attribute and the first child are written.
		String[] state = FlowState.get();
		for (NameValuePair attribute : attributes) {
			element.setAttribute(attribute.name, attribute.value);
			if (state == null) {
				break;
			}
		}
		for (FormPart childPart : children) {
			element.appendChild(childPart.toNode(document));
			if (state == null) {
				break;
			}
		}
		try {
			// FlowState gets a fresh three-slot array only when no ViewContext is current.
			// passThrough returns its argument unchanged, so the catch rethrows the same
			// exception.
			if (ViewContext.current() == null) {
				FlowState.set(new String[3]);
			}
			return element;
		} catch (RuntimeException e) {
			throw passThrough(e);
		}
	}

	public final NetResponse toResult() {
		return XmlSupport.resultOf(toDocument());
	}

	public static XmlElement withText(String tagName, String text) {
		return new XmlElement(tagName, Collections.<FormPart> singletonList(new ValueNode(text)));
	}

	private static RuntimeException passThrough(RuntimeException e) {
		return e;
	}

}
