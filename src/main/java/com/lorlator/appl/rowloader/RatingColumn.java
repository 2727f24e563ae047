package com.lorlator.appl.rowloader;

import com.lorlator.view.ViewContext;
import com.lorlator.view.catalogviewer.CatalogColumn;

/**
 * The rating column, headed by the given label: the mean rating of the row's reviews, blank where
 * it has none.
 */
class RatingColumn extends RowColumn {

	final String label;

	RatingColumn(CatalogColumn type, int position, CatalogColumn sortColumn, boolean ascending, String name, ViewContext context,
			String label) {
		super(type, position, sortColumn, ascending, name, context);
		this.label = label;
	}

	@Override
	protected String getHeader() {
		// The header is the label given at construction.
		return label;
	}

	@Override
	protected String getCellValue(ColumnFactory row) {
		// No ratings means a blank cell, with no mean taken over zero reviews.
		if (row.note == null || row.note.count == 0) {
			return "";
		}
		// One decimal in the view's locale, rounded half up: 4.25 gives "4.3", or "4,3" in a
		// locale with a decimal comma.
		return String.format(context.getLocale(), "%.1f", row.note.getAverageRating());
	}
}
