package com.netdimensions._2016._04.webexvirtualclassroom;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A request of the sessions document: the module and the sessions to change in it.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "moduleID", "sessions" })
public class Request {

	// Required in the generated schema only. A request missing ModuleID or Sessions still
	// unmarshals, with that field null.
	@XmlElement(name = "ModuleID", required = true)
	protected String moduleID;
	@XmlElement(name = "Sessions", required = true)
	protected Sessions sessions;

	public String getModuleID() {
		return moduleID;
	}

	public Sessions getSessions() {
		return sessions;
	}
}
