/*
 * Holds one organization of a user with setters only; JAXB reads the fields directly, id as an
 * attribute and name as a child element.
 */
package com.netdimensions._2010._08.users;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * An organization of a user: its id and name.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "name" })
public class Organization {

	// Marked required in the binding.
	@XmlAttribute(name = "id", required = true)
	protected String id;
	protected String name;

	public void setId(String value) {
		this.id = value;
	}

	public void setName(String value) {
		this.name = value;
	}
}
