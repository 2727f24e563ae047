package com.lorlator.api.request;

/**
 * A named set of request values.
 */
public class RequestParams {

	private final String name;
	private final RequestParam[] params;

	/**
	 * The caller's array is kept itself, not a copy.
	 */
	public RequestParams(String name, RequestParam[] params) {
		this.name = name;
		this.params = params;
	}
}
