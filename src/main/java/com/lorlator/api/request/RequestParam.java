package com.lorlator.api.request;

/**
 * A named value of a request.
 */
public class RequestParam {

	private final String name;
	private final String value;

	/**
	 * Both fields are final and set only here.
	 */
	public RequestParam(String name, String value) {
		this.name = name;
		this.value = value;
	}
}
