package com.lorlator.appl.catalogrows;

import com.lorlator.view.ViewContext;
import com.lorlator.view.catalogviewer.CatalogColumn;

/**
 * The column a list shows when none is chosen: the row's title, the list unsorted.
 */
class DefaultTable extends CatalogTable {

	DefaultTable(ViewContext viewContext) {
		// Sort index -1 with no sort column leaves the list unsorted, and no list id is given.
		super(CatalogColumn.MODULE_TITLE, -1, null, true, null, viewContext);
	}

	@Override
	protected String getCellValue(CatalogRow row) {
		// A row without a title shows blank.
		return row.title == null ? "" : row.title;
	}
}
