/*
 * Marshals a JAXB-bindable value to XML under a root element named by the caller, either to a byte
 * stream or to a character writer. Each write call builds a new marshaller for the value's runtime
 * class. It wraps the value in a JAXBElement, so the class needs no root-element annotation, and
 * turns any JAXBException into an IllegalStateException.
 */
package com.lorlator.ai.jaxb;

import java.io.OutputStream;
import java.io.Writer;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.namespace.QName;

/**
 * Writes a JAXB-bound value as an XML document under the root element name given.
 */
public final class XmlWriter {

	private XmlWriter() {
	}

	public static void write(final String rootName, final Object value, final OutputStream stream) {
		try {
			newMarshaller(value).marshal(wrap(rootName, value), stream);
		} catch (JAXBException e) {
			throw new IllegalStateException(e);
		}
	}

	public static void write(final String rootName, final Object value, final Writer writer) {
		try {
			newMarshaller(value).marshal(wrap(rootName, value), writer);
		} catch (JAXBException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * A new JAXBContext is built on every call; a null value fails here with a
	 * NullPointerException before anything is written.
	 */
	private static Marshaller newMarshaller(final Object value) throws JAXBException {
		final Marshaller marshaller = JAXBContext.newInstance(value.getClass()).createMarshaller();
		marshaller.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
		return marshaller;
	}

	/**
	 * The raw JAXBElement takes its declared type from getClass() at runtime, and the QName has no
	 * namespace, so the root's local name is exactly rootName.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static JAXBElement<?> wrap(final String rootName, final Object value) {
		return new JAXBElement(new QName(rootName), value.getClass(), value);
	}
}
