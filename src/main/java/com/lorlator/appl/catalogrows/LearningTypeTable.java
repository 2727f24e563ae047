/*
 * Fills the catalog list's learning type column with the label of each row's module, taken in the
 * viewer's locale.
 */
package com.lorlator.appl.catalogrows;

import com.lorlator.view.ViewContext;
import com.lorlator.view.catalogviewer.CatalogColumn;

/**
 * The learning type column: the name of the row's learning type.
 */
class LearningTypeTable extends CatalogTable {

	LearningTypeTable(CatalogColumn type, int sortColumn, CatalogColumn column, boolean ascending, String catalogId, ViewContext viewContext) {
		super(type, sortColumn, column, ascending, catalogId, viewContext);
	}

	@Override
	protected String getCellValue(CatalogRow row) {
		// A row with no module gets an empty cell instead of a label lookup on null.
		return row.module == null ? "" : row.module.getLabel(viewContext.getLocale());
	}
}
