package com.lorlator.appl.catalogrows;

import com.lorlator.view.ViewContext;
import com.lorlator.view.catalogviewer.CatalogColumn;

/**
 * The rating column, headed by the given label: the mean rating of the row's reviews, blank where
 * it has none.
 */
class RatingTable extends CatalogTable {

	final String ratingLabel;

	RatingTable(CatalogColumn type, int sortColumn, CatalogColumn column, boolean ascending, String moduleId, ViewContext viewContext,
			String ratingLabel) {
		super(type, sortColumn, column, ascending, moduleId, viewContext);
		this.ratingLabel = ratingLabel;
	}

	@Override
	protected String getHeader() {
		// The header is the label given, not the message of the column's kind.
		return ratingLabel;
	}

	@Override
	protected String getCellValue(CatalogRow row) {
		// A row without reviews shows blank, so no mean is taken over zero reviews.
		if (row.comment == null || row.comment.count == 0) {
			return "";
		}
		// One decimal with the locale's separator, rounded half up: 4.25 gives "4.3", or "4,3" in
		// a German locale.
		return String.format(viewContext.getLocale(), "%.1f", row.comment.getAverageRating());
	}
}
