/*
 * Holds one attribute of a user with setters only; JAXB reads the fields directly, code as an
 * attribute and description as a child element.
 */
package com.netdimensions._2010._08.users;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * An attribute of a user: its code and description.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "description" })
public class Attribute {

	// Marked required in the binding.
	@XmlAttribute(name = "code", required = true)
	protected String code;
	protected String description;

	public void setCode(String value) {
		this.code = value;
	}

	public void setDescription(String value) {
		this.description = value;
	}
}
