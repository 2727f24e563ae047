/*
 * A catalog table column showing the language id of the row's bundle.
 */
package com.lorlator.appl.loader;

import com.lorlator.view.ViewContext;
import com.lorlator.view.catalogviewer.CatalogColumn;

/**
 * The language column: the language of the row's learning object.
 */
class ReportFlags extends LoaderColumn {

	ReportFlags(CatalogColumn type, int width, CatalogColumn sortColumn, boolean sortable, String format, ViewContext context) {
		super(type, width, sortColumn, sortable, format, context);
	}

	@Override
	protected String getCellValue(CatalogColumns row) {
		// A row without a bundle and a bundle without a language id both end as an empty cell.
		String language = row.bundle == null ? null : row.getBundle().getLanguageId();
		return language == null ? "" : language;
	}
}
