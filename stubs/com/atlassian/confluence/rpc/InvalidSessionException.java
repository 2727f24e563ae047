// Stands in for the wiki server's SOAP API (com.atlassian.confluence.rpc), which no registry serves:
// only what the wiki administration code calls.
package com.atlassian.confluence.rpc;

/**
 * A remote call the wiki server refused: the session token is not valid (any more).
 */
public class InvalidSessionException extends RemoteException {
	private static final long serialVersionUID = 1L;

	public InvalidSessionException(final String message) {
		super(message);
	}
}
