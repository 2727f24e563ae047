package com.lorlator.servlet.xml;

import com.google.common.collect.ImmutableList;
import com.lorlator.api.action.ActionCategory;
import com.lorlator.api.descriptor.FieldSelector;

import java.net.URI;
import java.sql.SQLException;

import javax.xml.bind.JAXBException;

/**
 * A service that answers a request with an XML document: {@link #execute(XmlServiceContext)}
 * gives the JAXB object of the document, valid against {@link #schema()}.
 */
abstract class XmlService {

	/** The request forms of the service, each the list of its parameters. */
	public abstract ImmutableList<ImmutableList<FieldSelector>> formsWithoutFieldSelectors();

	/** The document that answers the request of the context. */
	public abstract Object execute(XmlServiceContext context) throws JAXBException, SQLException;

	/** The key of the service's description. */
	public abstract String descriptionKey();

	/** Whether the service is left out of the list of services. */
	public abstract boolean hidden();

	/** The schema of the service's documents. */
	public abstract URI schema();

	/** The group of actions the service belongs to. */
	public abstract ActionCategory category();
}
