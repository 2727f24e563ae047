/*
 * Holds one organization of a user; JAXB binds its fields directly, id as an attribute and name as
 * a child element.
 */
package com.netdimensions._2005._10.users;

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

	// Marked required, and kept out of propOrder since it is an attribute.
	@XmlAttribute(name = "id", required = true)
	protected String id;
	protected String name;

	public String getId() {
		return id;
	}

	public void setId(String value) {
		this.id = value;
	}

	public String getName() {
		return name;
	}

	public void setName(String value) {
		this.name = value;
	}
}
