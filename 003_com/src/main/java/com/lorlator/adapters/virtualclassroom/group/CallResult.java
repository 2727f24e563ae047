/*
 * Carries the outcome of one web-service call, either a value or an error code string plus an
 * ErrorCode, and is built only through the two static factories; adapters in this package read its
 * fields directly.
 */
package com.lorlator.adapters.virtualclassroom.group;

import com.lorlator.adapters.virtualclassroom.vitero.ErrorCode;

public class CallResult<R> {

	R value;

	boolean failed;

	String errorCode;

	ErrorCode error;

	protected CallResult() {
		// NOP
	}

	/**
	 * On success errorCode and error stay null, and on failure value stays null.
	 */
	public static <R> CallResult<R> success(final R value) {
		final CallResult<R> c = new CallResult<R>();
		c.failed = false;
		c.value = value;
		return c;
	}

	public static <R> CallResult<R> failure(final String errorCode, final ErrorCode error) {
		final CallResult<R> c = new CallResult<R>();
		c.failed = true;
		c.errorCode = errorCode;
		c.error = error;
		return c;
	}

}
