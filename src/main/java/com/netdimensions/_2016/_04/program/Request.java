package com.netdimensions._2016._04.program;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A request of the program requests document: the program it is for.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "programID" })
public class Request {

	// The element is spelled ProgramID, capitalised, so the field name alone would not match it.
	@XmlElement(name = "ProgramID", required = true)
	protected String programID;

	public String getProgramID() {
		return programID;
	}
}
