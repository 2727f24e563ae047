package com.lorlator.appl.listing;

import com.lorlator.view.ViewContext;
import com.lorlator.view.catalogviewer.CatalogColumn;

/**
 * The rating column, headed by the given label: the mean rating of the row's reviews, blank where
 * it has none.
 */
class RatingColumn extends ListingColumn {

	final String labels;

	RatingColumn(CatalogColumn type, int index, CatalogColumn sortColumn, boolean ascending, String name, ViewContext context,
			String labels) {
		super(type, index, sortColumn, ascending, name, context);
		this.labels = labels;
	}

	@Override
	protected String getHeader() {
		// The header is the given label, not the message of the column's kind.
		return labels;
	}

	@Override
	protected String getCellValue(CatalogRow row) {
		// With no reviews the cell is blank, so an average is never taken over zero reviews.
		if (row.comment == null || row.comment.count == 0) {
			return "";
		}
		// One decimal with the locale's separator: 3.75 shows as 3.8 in English and 3,8 in German.
		return String.format(context.getLocale(), "%.1f", row.comment.getAverageRating());
	}
}
