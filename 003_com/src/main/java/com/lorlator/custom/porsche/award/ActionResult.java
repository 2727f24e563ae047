/*
 * Immutable pair of a success flag and an optional message, returned by connection actions.
 */
package com.lorlator.custom.porsche.award;

class ActionResult {
	public final boolean success;
	public final String message;

	ActionResult(final boolean success, final String message) {
		super();
		this.success = success;
		this.message = message;
	}
}
