package com.lorlator.appl.listing;

import com.lorlator.view.ViewContext;
import com.lorlator.view.catalogviewer.CatalogColumn;

/**
 * The language column: the language of the row's learning object (the code of its bundle).
 */
class LanguageColumn extends ListingColumn {

	LanguageColumn(CatalogColumn type, int index, CatalogColumn sortColumn, boolean ascending, String name, ViewContext context) {
		super(type, index, sortColumn, ascending, name, context);
	}

	@Override
	protected String getCellValue(CatalogRow row) {
		// Without a catalog, or with no code on the bundle, the cell is empty.
		String language = row.catalog == null ? null : row.getBundle().getCode();
		return language == null ? "" : language;
	}
}
