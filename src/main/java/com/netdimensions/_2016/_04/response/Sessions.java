package com.netdimensions._2016._04.response;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The responses for the sessions of a request.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "session" })
public class Sessions {

	// Each entry becomes one Session element inside the Sessions wrapper, in list order.
	@XmlElement(name = "Session")
	protected List<Session> session;

	/** The session responses, a live list. */
	public List<Session> getSession() {
		if (session == null) {
			session = new ArrayList<Session>();
		}
		return session;
	}
}
