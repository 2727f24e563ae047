package com.lorlator.appl.listing;

import com.lorlator.view.ViewContext;
import com.lorlator.view.catalogviewer.CatalogColumn;

/**
 * The column a list shows when none is chosen: the row's title, the list unsorted.
 */
class HeaderColumn extends ListingColumn {

	HeaderColumn(ViewContext context) {
		// No sort column is passed, which leaves the list unsorted; the index is -1.
		super(CatalogColumn.MODULE_TITLE, -1, null, true, null, context);
	}

	@Override
	protected String getCellValue(CatalogRow row) {
		// A missing title shows as an empty cell.
		return row.title == null ? "" : row.title;
	}
}
