package com.netdimensions._2016._04.program;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The program requests document of April 2016: one request a program.
 */
@XmlRootElement(name = "Requests")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "request" })
public class Requests {

	// Each Request element, capital R, becomes one entry. The root is also capitalised as
	// Requests, so both names must match case exactly.
	@XmlElement(name = "Request")
	protected List<Request> request;

	/** The requests, a live list. */
	public List<Request> getRequest() {
		if (request == null) {
			request = new ArrayList<Request>();
		}
		return request;
	}
}
