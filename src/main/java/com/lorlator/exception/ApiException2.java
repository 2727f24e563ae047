package com.lorlator.exception;

/**
 * A call that could not be answered, e.g. an object asked for by code that does not exist.
 */
public class ApiException2 extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * A checked exception, unlike the runtime type of the same name in com.lorlator.error.
	 */
	public ApiException2() {
		super();
	}

	public ApiException2(String message) {
		super(message);
	}
}
