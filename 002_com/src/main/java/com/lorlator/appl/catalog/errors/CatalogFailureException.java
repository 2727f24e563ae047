/*
 * Checked exception for catalog failures, created either without detail or with a message.
 */
package com.lorlator.appl.catalog.errors;

public final class CatalogFailureException extends Exception {

	private static final long serialVersionUID = 966325000375075453L;

	public CatalogFailureException() {
		
	}
	
	public CatalogFailureException(String message) {
		super(message);
	}
}
