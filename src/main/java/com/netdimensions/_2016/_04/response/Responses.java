/*
 * Binds the root Responses element of the response document; its Response children gather, in
 * document order, in one list that callers fill before writing.
 */
package com.netdimensions._2016._04.response;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The response document of April 2016: one response a request.
 */
@XmlRootElement(name = "Responses")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "response" })
public class Responses {

	@XmlElement(name = "Response")
	protected List<Response> response;

	/** The responses, a live list. */
	public List<Response> getResponse() {
		// Created on first use, so a document with no Response element still yields an empty,
		// modifiable list and never null.
		if (response == null) {
			response = new ArrayList<Response>();
		}
		return response;
	}
}
