package com.lorlator.transaction;

/**
 * Thrown by a transaction whose answer is to send the browser to another address.
 */
public class RedirectException extends Exception {

	private static final long serialVersionUID = 5349163307714228291L;

	/** Where the browser is sent. */
	public final String redirectUrl;

	/**
	 * The address is also the message, so a logged trace shows where it pointed.
	 */
	public RedirectException(final String redirectUrl) {
		super(redirectUrl);
		this.redirectUrl = redirectUrl;
	}
}
