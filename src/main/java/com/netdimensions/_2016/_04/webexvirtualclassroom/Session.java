/*
 * Binds one Session element of the virtual classroom requests document, which JAXB fills straight
 * into its fields when reading. Every field except the action is a child element named by its
 * annotation, in propOrder sequence. Only the overall status has a setter, so it alone can be
 * changed by callers after the document is read.
 */
package com.netdimensions._2016._04.webexvirtualclassroom;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A session to add (A), update (U) or delete (D): its id and title, its status and overall
 * status, the key and password of its meeting on the meeting server, and its instructors.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "sessionID", "sessionTitle", "sessionStatus", "overallStatus", "webExSessionKey",
		"webExSessionPassword", "instructorAssignment" })
public class Session {

	// Bound as an XML attribute of the Session element, not a child element, which is why it is
	// absent from propOrder; getAction returns it as written in the document.
	@XmlAttribute(name = "action")
	protected String action;
	@XmlElement(name = "SessionID")
	protected String sessionID;
	@XmlElement(name = "SessionTitle")
	protected String sessionTitle;
	@XmlElement(name = "SessionStatus")
	protected String sessionStatus;
	@XmlElement(name = "OverallStatus")
	protected String overallStatus;
	@XmlElement(name = "WebExSessionKey")
	protected String webExSessionKey;
	@XmlElement(name = "WebExSessionPassword")
	protected String webExSessionPassword;
	@XmlElement(name = "InstructorAssignment")
	protected String instructorAssignment;

	public String getAction() {
		return action;
	}

	public String getSessionID() {
		return sessionID;
	}

	public String getSessionTitle() {
		return sessionTitle;
	}

	public String getSessionStatus() {
		return sessionStatus;
	}

	public String getOverallStatus() {
		return overallStatus;
	}

	// The only setter in this class, letting callers replace the overall status read from the
	// document before the object is used or written again.
	public void setOverallStatus(String value) {
		this.overallStatus = value;
	}

	public String getWebExSessionKey() {
		return webExSessionKey;
	}

	public String getWebExSessionPassword() {
		return webExSessionPassword;
	}

	public String getInstructorAssignment() {
		return instructorAssignment;
	}
}
