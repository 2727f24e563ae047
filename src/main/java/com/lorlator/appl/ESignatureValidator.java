package com.lorlator.appl;

/**
 * The outcome templates of a request that an electronic signature guards: the page template an
 * answer is rendered with when the signed action failed or succeeded.
 */
public final class ESignatureValidator {

	public static final String ERROR = "error";
	public static final String SUCCESS = "success";

	private ESignatureValidator() {
	}
}
