/*
 * Fills the catalog list's language column with each row's language text.
 */
package com.lorlator.appl.catalogrows;

import com.lorlator.view.ViewContext;
import com.lorlator.view.catalogviewer.CatalogColumn;

/**
 * The language column: the row's language.
 */
class LanguageTable extends CatalogTable {

	LanguageTable(CatalogColumn type, int sortColumn, CatalogColumn column, boolean ascending, String moduleId, ViewContext viewContext) {
		super(type, sortColumn, column, ascending, moduleId, viewContext);
	}

	@Override
	protected String getCellValue(CatalogRow row) {
		// A row without a language yields an empty cell, not null.
		return row.language == null ? "" : row.language;
	}
}
