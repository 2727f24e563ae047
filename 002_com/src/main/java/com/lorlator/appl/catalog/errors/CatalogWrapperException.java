/*
 * Non-final checked exception that can carry a message alone or wrap an underlying cause.
 */
package com.lorlator.appl.catalog.errors;

public class CatalogWrapperException extends Exception {

	public CatalogWrapperException() {
		super();
	}

	public CatalogWrapperException(String message) {
		super(message);
	}

	public CatalogWrapperException(String message, Throwable cause) {
		super(message, cause);
	}
}
