package com.netdimensions.custom.fr.course;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A module attribute of the course: the code of the dynamic attribute and its value.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "moduleAttributeType", propOrder = { "code", "value" })
public class ModuleAttributeType {

	// Both code and value are plain text; the value is not checked against the attribute's type
	// here.
	@XmlElement(name = "code")
	protected String code;
	@XmlElement(name = "value")
	protected String value;

	public String getCode() {
		return code;
	}

	public String getValue() {
		return value;
	}
}
