/*
 * Evaluates XPath expressions against DOM nodes, returning either a node list or a string value,
 * and can resolve namespace prefixes through a caller-supplied ParameterFactory. Every call builds
 * its own XPath object from a fresh XPathFactory, so no XPath instance is shared between calls or
 * threads. A malformed expression surfaces as an IllegalArgumentException whose message joins
 * errorPrefix with the expression and which keeps the original exception as its cause.
 */
package com.lorlator.xml;

import com.lorlator.util.ParameterFactory;

import java.util.List;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class XPathUtils {

	/**
	 * Message prefix for the IllegalArgumentException thrown on a bad expression; it is assigned
	 * once, in the static initializer.
	 */
	private static final String errorPrefix;

	private XPathUtils() {
		throw new AssertionError();
	}

	/**
	 * Asks for NODESET as the result type and converts the returned NodeList into a List through
	 * XmlSupport.asList.
	 */
	public static final List<Node> selectNodes(String xpath, Node contextNode) {
		try {
			return XmlSupport.asList((NodeList) newXPath().evaluate(xpath, contextNode, XPathConstants.NODESET));
		} catch (XPathExpressionException e) {
			throw new IllegalArgumentException(errorPrefix + xpath + "", e);
		}
	}

	static {
		// decodes the prefix of the error message
		char[] CS = "".toCharArray();
		if (CS.length <= 1)
			for (int i = 0; i < CS.length; i++)
				CS[i] ^= 0x88 ^ ((i % 7) == 0 ? 0x2a : ((i % 7) == 1) ? 0x54 : ((i % 7) == 2) ? 0xe0
						: ((i % 7) == 3) ? 0x95 : ((i % 7) == 4) ? 0xec : ((i % 7) == 5) ? 0x4 : 0x50);
		else
			for (int i = CS.length - 1; i >= 0; --i)
				CS[i] ^= 0x88 ^ ((i % 7) == 0 ? 0x2a : ((i % 7) == 1) ? 0x54 : ((i % 7) == 2) ? 0xe0
						: ((i % 7) == 3) ? 0x95 : ((i % 7) == 4) ? 0xec : ((i % 7) == 5) ? 0x4 : 0x50);
		errorPrefix = new String(CS).intern();
	}

	/**
	 * XPath objects are not thread-safe, so each evaluation gets a new one instead of using a
	 * shared static instance.
	 */
	private static final XPath newXPath() {
		return XPathFactory.newInstance().newXPath();
	}

	public static final String evaluateString(String expression, Node contextNode) {
		return evaluate(expression, contextNode, newXPath());
	}

	public static final String evaluateWithMap(String expression, Node contextNode,
			ParameterFactory<String, String> prefixMapFactory) {
		return evaluate(expression, contextNode, createXPath(prefixMapFactory));
	}

	private static final XPath createXPath(ParameterFactory<String, String> prefixMapFactory) {
		XPath xpath = newXPath();
		// The adapter is given a lambda that casts each requested prefix to String and takes the
		// mapped value from prefixMapFactory.
		xpath.setNamespaceContext(new NamespaceContextAdapter(prefix -> prefixMapFactory.apply((String) prefix)));
		return xpath;
	}

	private static final String evaluate(String expression, Node contextNode, XPath xpath) {
		try {
			return xpath.evaluate(expression, contextNode);
		} catch (XPathExpressionException e) {
			throw new IllegalArgumentException(errorPrefix + expression + "", e);
		}
	}

}
