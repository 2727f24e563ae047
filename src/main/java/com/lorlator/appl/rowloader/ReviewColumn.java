package com.lorlator.appl.rowloader;

import com.lorlator.view.ViewContext;
import com.lorlator.view.catalogviewer.CatalogColumn;
import com.lorlator.view.util.ButtonState;

import org.apache.ecs.html.A;

/**
 * The review column: how many reviews the row has, linked to its reviews (the transaction of the
 * given code) where the page's buttons show.
 */
class ReviewColumn extends RowColumn {

	final String reviewCode;
	final ButtonState location;

	ReviewColumn(CatalogColumn type, int position, CatalogColumn sortColumn, boolean ascending, String name, ViewContext context,
			String reviewCode, ButtonState location) {
		super(type, position, sortColumn, ascending, name, context);
		this.reviewCode = reviewCode;
		this.location = location;
	}

	@Override
	protected String getCellValue(ColumnFactory row) {
		// A row with no note shows a count of 0, so the cell is never empty.
		String count = String.valueOf(row.note == null ? 0 : row.note.count);
		// The count stays plain text when the page's buttons are hidden or the row has no learning
		// object to link to.
		if (location == null || !location.isVisible() || row.learningObject == null) {
			return count;
		}
		// The link opens the review transaction with the learning object's id as its only
		// parameter.
		return new A(context.getTransactionUrl(reviewCode, "id=" + row.learningObject.getLearningId()), count).toString();
	}
}
