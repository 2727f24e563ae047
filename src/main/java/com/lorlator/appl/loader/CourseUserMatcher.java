package com.lorlator.appl.loader;

import com.lorlator.view.ViewContext;
import com.lorlator.view.catalogviewer.CatalogColumn;

/**
 * The rating column, headed by the given label: the mean rating of the row's reviews, blank where
 * it has none.
 */
class CourseUserMatcher extends LoaderColumn {

	final String label;

	CourseUserMatcher(CatalogColumn type, int width, CatalogColumn sortColumn, boolean sortable, String format, ViewContext context,
			String label) {
		super(type, width, sortColumn, sortable, format, context);
		this.label = label;
	}

	@Override
	protected String getHeader() {
		// The header is the given label, not the message of the column's kind.
		return label;
	}

	@Override
	protected String getCellValue(CatalogColumns row) {
		// With no reviews the cell is blank, so an average is never taken over zero reviews.
		if (row.comment == null || row.comment.count == 0) {
			return "";
		}
		// One decimal with the locale's separator: 3.75 shows as 3.8 in English.
		return String.format(context.getLocale(), "%.1f", row.comment.getAverageRating());
	}
}
