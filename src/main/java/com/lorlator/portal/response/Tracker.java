package com.lorlator.portal.response;

/**
 * The output of a portal API call: its result, or the error it failed with.
 */
public abstract class Tracker<R> {

	/**
	 * Both fields start null. Setting one never clears the other.
	 */
	private R result;
	private Exception error;

	public R getResult() {
		return result;
	}

	public void setResult(R result) {
		this.result = result;
	}

	public Exception getError() {
		return error;
	}

	public void setError(Exception error) {
		this.error = error;
	}
}
