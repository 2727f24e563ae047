/*
 * A checked exception that carries no state beyond what Exception provides.
 */
package com.lorlator.appl.catalog.errors;

public final class CatalogLoadException extends Exception {
	private static final long serialVersionUID = 420410096315761926L;
}
