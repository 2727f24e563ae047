package com.netdimensions._2016._04.webexvirtualclassroom;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The virtual classroom sessions document of April 2016: requests to add, update or delete the
 * sessions of modules.
 */
@XmlRootElement(name = "requests")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "request" })
public class Requests {

	// No element name is given, so each child must be spelled request in lower case, under the
	// lower-case requests root.
	protected List<Request> request;

	/** The requests, a live list. */
	public List<Request> getRequest() {
		if (request == null) {
			request = new ArrayList<Request>();
		}
		return request;
	}
}
