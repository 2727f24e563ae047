package com.lorlator.appl.loader;

import com.lorlator.view.ViewContext;
import com.lorlator.view.catalogviewer.CatalogColumn;

/**
 * The column a table shows when none is chosen: the row's title, the table unsorted.
 */
class LimitRule extends LoaderColumn {

	LimitRule(ViewContext context) {
		// No sort column is passed, which leaves the table unsorted; the width is -1.
		super(CatalogColumn.MODULE_TITLE, -1, null, true, null, context);
	}

	@Override
	protected String getCellValue(CatalogColumns row) {
		// A missing title shows as an empty cell.
		return row.title == null ? "" : row.title;
	}
}
