package com.lorlator.appl.listing;

import com.lorlator.view.ViewContext;
import com.lorlator.view.catalogviewer.CatalogColumn;

/**
 * The learning type column: the name of the row's learning type.
 */
class LearningTypeColumn extends ListingColumn {

	LearningTypeColumn(CatalogColumn type, int index, CatalogColumn sortColumn, boolean ascending, String name, ViewContext context) {
		super(type, index, sortColumn, ascending, name, context);
	}

	@Override
	protected String getCellValue(CatalogRow row) {
		// The label is in the page's locale; a row without rating shows an empty cell.
		return row.rating == null ? "" : row.rating.getLabel(context.getLocale());
	}
}
