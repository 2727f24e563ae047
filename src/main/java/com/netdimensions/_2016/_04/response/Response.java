package com.netdimensions._2016._04.response;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The response to a request: the module, the result and error of the request itself, and the
 * responses for its sessions.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "moduleID", "result", "error", "sessions" })
public class Response {

	// None of these elements is required. A null field is left out when marshalled, so any subset
	// of them may appear in a response.
	@XmlElement(name = "ModuleID")
	protected String moduleID;
	@XmlElement(name = "Result")
	protected Result result;
	@XmlElement(name = "Error")
	protected String error;
	@XmlElement(name = "Sessions")
	protected Sessions sessions;

	public void setModuleID(String value) {
		this.moduleID = value;
	}

	public void setResult(Result value) {
		this.result = value;
	}

	public void setError(String value) {
		this.error = value;
	}

	public void setSessions(Sessions value) {
		this.sessions = value;
	}
}
