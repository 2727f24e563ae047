// Stands in for the wiki server's SOAP API (com.atlassian.confluence.rpc), which no registry serves:
// only what the wiki administration code calls.
package com.atlassian.confluence.rpc;

/**
 * A remote call the wiki server answered with an error.
 */
public class RemoteException extends Exception {
	private static final long serialVersionUID = 1L;

	public RemoteException(final String message) {
		super(message);
	}
}
