package com.lorlator.appl.listing;

import com.lorlator.view.ViewContext;
import com.lorlator.view.catalogviewer.CatalogColumn;
import com.lorlator.view.util.ActionState;

import org.apache.ecs.html.A;

/**
 * The review column: how many reviews the row has, linked to its reviews (the transaction of the
 * given code) where the page's actions are on.
 */
class ReviewColumn extends ListingColumn {

	final String reviewCode;
	final ActionState action;

	ReviewColumn(CatalogColumn type, int index, CatalogColumn sortColumn, boolean ascending, String name, ViewContext context,
			String reviewCode, ActionState action) {
		super(type, index, sortColumn, ascending, name, context);
		this.reviewCode = reviewCode;
		this.action = action;
	}

	@Override
	protected String getCellValue(CatalogRow row) {
		// A row without comment counts as zero reviews.
		String count = String.valueOf(row.comment == null ? 0 : row.comment.count);
		// The plain count is shown without an active action or without a catalog to link to.
		if (action == null || !action.isActive() || row.catalog == null) {
			return count;
		}
		// Links to the review transaction with the learning id as id; the count is the link text.
		return new A(context.getTransactionUrl(reviewCode, "id=" + row.catalog.getLearningId()), count).toString();
	}
}
