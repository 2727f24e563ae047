package com.lorlator.portal.exception;

/**
 * A portal API call that failed: the name of the call and why.
 */
public class ApiException2 extends Exception {

	private static final long serialVersionUID = 1L;

	private final String apiName;

	/**
	 * The message says why; the name of the call is kept apart so callers can report it.
	 */
	public ApiException2(String apiName, String message) {
		super(message);
		this.apiName = apiName;
	}

	public String getApiName() {
		return apiName;
	}
}
