/*
 * A BasicPage coded "catalog", used as its name, path and label key.
 */
package com.lorlator.appl.navigation;

/**
 * The catalog page.
 */
final class CatalogPage extends BasicPage {

	private static final long serialVersionUID = 1L;

	CatalogPage() {
		super("catalog");
	}
}
