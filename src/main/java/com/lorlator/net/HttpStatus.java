package com.lorlator.net;

/**
 * The HTTP status codes the application answers with.
 */
public enum HttpStatus {
	OK(200),
	NO_CONTENT(204),
	FOUND(302),
	BAD_REQUEST(400),
	UNAUTHORIZED(401),
	FORBIDDEN(403),
	NOT_FOUND(404),
	METHOD_NOT_ALLOWED(405),
	INTERNAL_SERVER_ERROR(500);

	private final int code;

	/**
	 * Each code is fixed per constant; a new status needs a new constant.
	 */
	HttpStatus(final int code) {
		this.code = code;
	}

	/** The numeric code sent in the status line. */
	public int getCode() {
		return code;
	}
}
