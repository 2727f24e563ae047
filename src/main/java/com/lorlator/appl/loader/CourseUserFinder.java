package com.lorlator.appl.loader;

import com.lorlator.view.ViewContext;
import com.lorlator.view.catalogviewer.CatalogColumn;
import com.lorlator.view.util.ButtonState;

import org.apache.ecs.html.A;

/**
 * The review column: how many reviews the row has, linked to its reviews (the transaction of the
 * given code) where the page's buttons show.
 */
class CourseUserFinder extends LoaderColumn {

	final String reviewCode;
	final ButtonState listOptions;

	CourseUserFinder(CatalogColumn type, int width, CatalogColumn sortColumn, boolean sortable, String format, ViewContext context,
			String reviewCode, ButtonState listOptions) {
		super(type, width, sortColumn, sortable, format, context);
		this.reviewCode = reviewCode;
		this.listOptions = listOptions;
	}

	@Override
	protected String getCellValue(CatalogColumns row) {
		// A row without comment counts as zero reviews.
		String count = String.valueOf(row.comment == null ? 0 : row.comment.count);
		// The plain count is shown where the buttons are hidden or there is no bundle to link to.
		if (listOptions == null || !listOptions.isVisible() || row.bundle == null) {
			return count;
		}
		// Links to the review transaction with the bundle's learning id as id; the count is the
		// link text.
		return new A(context.getTransactionUrl(reviewCode, "id=" + row.bundle.getLearningId()), count).toString();
	}
}
