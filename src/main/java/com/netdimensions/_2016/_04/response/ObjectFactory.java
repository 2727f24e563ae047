package com.netdimensions._2016._04.response;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * Makes the elements of the response document of April 2016.
 */
@XmlRegistry
public class ObjectFactory {

	/**
	 * Each method returns a new empty object. Build responses from these and fill them through the
	 * setters.
	 */
	public Responses createResponses() {
		return new Responses();
	}

	public Response createResponse() {
		return new Response();
	}

	public Sessions createSessions() {
		return new Sessions();
	}

	public Session createSession() {
		return new Session();
	}
}
