/*
 * Lets an XPath engine resolve namespace prefixes through a Mapper. Only prefix-to-URI lookup
 * works; both reverse lookups throw UnsupportedOperationException.
 */
package com.lorlator.xml;

import com.lorlator.util.Mapper;

import java.util.Iterator;

import javax.xml.namespace.NamespaceContext;

final class NamespaceContextAdapter implements NamespaceContext {
	final Mapper resolver;

	NamespaceContextAdapter(final Mapper resolver) {
		this.resolver = resolver;
	}

	@Override
	final public String getNamespaceURI(final String prefix) {
		// The mapper's result is cast to String, so a mapper that returns any other type fails
		// here with ClassCastException.
		return (String) resolver.apply(prefix);
	}

	@Override
	final public String getPrefix(final String namespaceURI) {
		throw new UnsupportedOperationException();
	}

	@Override
	final public Iterator<String> getPrefixes(final String namespaceURI) {
		throw new UnsupportedOperationException();
	}
}
