/*
 * A catalog column showing the language id of the row's bundle, read only when the row has a
 * learning object; without one, or where the bundle gives no language, the cell is empty.
 */
package com.lorlator.appl.rowloader;

import com.lorlator.view.ViewContext;
import com.lorlator.view.catalogviewer.CatalogColumn;

/**
 * The language column: the language of the row's learning object.
 */
class LanguageColumn extends RowColumn {

	LanguageColumn(CatalogColumn type, int position, CatalogColumn sortColumn, boolean ascending, String name, ViewContext context) {
		super(type, position, sortColumn, ascending, name, context);
	}

	@Override
	protected String getCellValue(ColumnFactory row) {
		String language = row.learningObject == null ? null : row.getBundle().getLanguageId();
		return language == null ? "" : language;
	}
}
