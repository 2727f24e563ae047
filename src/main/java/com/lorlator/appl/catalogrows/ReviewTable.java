package com.lorlator.appl.catalogrows;

import com.lorlator.view.ViewContext;
import com.lorlator.view.catalogviewer.CatalogColumn;
import com.lorlator.view.util.ButtonState;

import org.apache.ecs.html.A;

/**
 * The review column: how many reviews the row has, linked to its reviews (the review transaction)
 * where the page's buttons show.
 */
class ReviewTable extends CatalogTable {

	final String reviewCode;
	final ButtonState location;

	ReviewTable(CatalogColumn type, int sortColumn, CatalogColumn column, boolean ascending, String moduleId, ViewContext viewContext,
			String reviewCode, ButtonState location) {
		super(type, sortColumn, column, ascending, moduleId, viewContext);
		this.reviewCode = reviewCode;
		this.location = location;
	}

	@Override
	protected String getCellValue(CatalogRow row) {
		// A row without review data counts as 0.
		String count = String.valueOf(row.comment == null ? 0 : row.comment.count);
		// The count stays plain text when there is no button state, the buttons are hidden, or the
		// row has no context to give a learning id.
		if (location == null || !location.isVisible() || row.context == null) {
			return count;
		}
		// The link opens the review transaction with the row's learning id, and the element is
		// rendered to HTML text.
		return new A(viewContext.getTransactionUrl(reviewCode, "id=" + row.context.getLearningId()), count).toString();
	}
}
