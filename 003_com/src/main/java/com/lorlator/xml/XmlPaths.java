package com.lorlator.xml;

import com.lorlator.util.Mapper;

import java.util.List;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Xml path utilities.
 */
public final class XmlPaths {

	/**
	 * Selects a list of nodes from the specified node.
	 * 
	 * @param path
	 *            the xml path of the expression, eg "a/b/cd[1]"
	 * @param node
	 *            The root node to select from.
	 * @return A list of nodes, or an empty list if the node hierarchy doesn't
	 *         exist.
	 * @throws IllegalArgumentException
	 *             if the path expression is invalid.
	 * @throws java.lang.NullPointerException
	 *             if the path is null.
	 */
	public static final List<Node> selectNodes(final String path,
			final Node node) {
		try {
			final XPath xpath = XmlPaths.newXPath();
			return XmlNodeLists.wrap((NodeList) xpath.evaluate(path, node,
					XPathConstants.NODESET));
		} catch (XPathExpressionException e) {
			throw new IllegalArgumentException(errorPrefix + path + "", e);
		}
	}

	private static final XPath newXPath() {
		return XPathFactory.newInstance().newXPath();
	}

	/**
	 * Selects a node, and compiles the text value.
	 * 
	 * @param path
	 *            the xml path of the expression, eg "a/b/cd[1]"
	 * @param node
	 *            The root node to select from.
	 * @return the contained text data or attribute value, or an empty string if
	 *         the node hierarchy doesn't exist.
	 * @throws IllegalArgumentException
	 *             if the path expression is invalid.
	 * @throws java.lang.NullPointerException
	 *             if the path is null.
	 */
	public static final String selectString(final String path, final Node node) {
		return evaluateString(path, node, XmlPaths.newXPath());
	}

	/**
	 * Selects a node, and compiles the text value. Namespace prefixes are
	 * resolved with the given mapper.
	 * 
	 * @param path
	 *            the xml path of the expression, eg "a/b/cd[1]"
	 * @param node
	 *            The root node to select from.
	 * @param namespaces
	 *            mapper that converts a namespace prefix to the namespace uri.
	 * 
	 * @return the contained text data or attribute value, or an empty string if
	 *         the node hierarchy doesn't exist.
	 * @throws IllegalArgumentException
	 *             if the path expression is invalid.
	 * @throws java.lang.NullPointerException
	 *             if the path is null.
	 */
	public static final String selectString(final String path,
			final Node node, final Mapper<String, String> namespaces) {
		return evaluateString(path, node, XmlPaths.newXPath(namespaces));
	}

	private static final XPath newXPath(final Mapper<String, String> namespaces) {
		final XPath xpath = XmlPaths.newXPath();
		xpath.setNamespaceContext(new NamespaceContextAdapter(namespaces));
		return xpath;
	}

	private static final String evaluateString(final String path,
			final Node node, final XPath xpath) {
		try {
			return (xpath.evaluate(path, node));
		} catch (XPathExpressionException e) {
			throw new IllegalArgumentException(errorPrefix + path + "", e);
		}
	}

	/**
	 * Prevents construction.
	 */
	private XmlPaths() {
		throw new AssertionError();
	}

	private static final String errorPrefix;
	static {
		// decodes the obfuscated message prefix
		final char[] chars = "".toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 7) {
			case 0:
				key = 174;
				break;
			case 1:
				key = 237;
				break;
			case 2:
				key = 26;
				break;
			case 3:
				key = 199;
				break;
			case 4:
				key = 112;
				break;
			case 5:
				key = 119;
				break;
			default:
				key = 101;
				break;
			}
			chars[i] = (char) (chars[i] ^ (143 ^ key));
		}
		errorPrefix = new String(chars).intern();
	}
}
