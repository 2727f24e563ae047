package com.lorlator.service;

/**
 * A service call that could not be carried out.
 */
public class ServiceException2 extends Exception {

	/**
	 * This is fixed so serialised instances stay readable across compatible changes.
	 */
	private static final long serialVersionUID = -2290456367135941092L;

	public ServiceException2() {
	}

	public ServiceException2(String message) {
		super(message);
	}
}
