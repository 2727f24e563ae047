/*
 * Checked exception with only the default constructor and no message of its own.
 */
package com.lorlator.appl.catalog.errors;

public final class CatalogSilentException extends Exception {

	private static final long serialVersionUID = 966325000375075453L;
}
