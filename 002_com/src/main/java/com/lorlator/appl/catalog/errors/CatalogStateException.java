/*
 * Checked exception for catalog state errors, created either without detail or with a message.
 */
package com.lorlator.appl.catalog.errors;

public final class CatalogStateException extends Exception {

	private static final long serialVersionUID = 420410096315761926L;

	public CatalogStateException() {
	}

	public CatalogStateException(String message) {
		super(message);
	}
}
