package com.lorlator.view.appraisal;

import com.lorlator.appl.appraisal.ReviewChange;
import com.lorlator.util.CalendarFactory;
import com.lorlator.view.View;
import com.lorlator.view.ViewContext;

import java.util.List;
import java.util.ResourceBundle;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * The table of the items an appraisal reviews: one row an item the filter shows, a changed item marked;
 * the rows can be edited once the review has started.
 *
 * @param <T> the reviewed item
 */
public abstract class ReviewView<T> implements View {

	protected final ResourceBundle labels;
	protected final CalendarFactory calendars;
	protected final String appraisalStatus;
	protected final boolean startedEdit;
	protected final boolean showSelfRatings;
	private final List<ReviewRow<T>> rows;
	private final List<ReviewChange> changes;
	private final ReviewFilter filter;

	protected ReviewView(ResourceBundle labels, CalendarFactory calendars, List<ReviewRow<T>> rows, String appraisalStatus,
			List<ReviewChange> changes, ReviewFilter filter, boolean startedEdit, boolean showSelfRatings) {
		this.labels = labels;
		this.calendars = calendars;
		this.rows = rows;
		this.appraisalStatus = appraisalStatus;
		this.changes = changes;
		this.filter = filter;
		this.startedEdit = startedEdit;
		this.showSelfRatings = showSelfRatings;
	}

	/** The id of the item, as the review's changes name it. */
	protected abstract String getItemId(T item);

	/** Writes the cells of the item's row. */
	protected abstract void renderCells(StringBuilder buffer, ReviewRow<T> row);

	@Override
	public void render(ViewContext context) {
		StringBuilder buffer = context.getPageBuffer();
		buffer.append("<table class=\"review\" data-status=\"").append(StringEscapeUtils.escapeHtml4(appraisalStatus)).append("\">");
		for (ReviewRow<T> row : rows) {
			// Each row scans all changes, so the cost is rows times changes.
			boolean changed = isChanged(getItemId(row.getItem()));
			// Hidden rows keep their numbers, so with CHANGED the shown numbers can skip, e.g. 2,
			// 5.
			if (!filter.shows(changed)) {
				continue;
			}
			// The number comes from the row, not from how many rows were written.
			buffer.append("<tr").append(changed ? " class=\"changed\"" : "").append("><td>").append(row.getNumber()).append("</td>");
			renderCells(buffer, row);
			buffer.append("</tr>");
		}
		buffer.append("</table>");
	}

	/**
	 * All rows, including those the filter hides.
	 */
	protected List<ReviewRow<T>> getRows() {
		return rows;
	}

	private boolean isChanged(String itemId) {
		for (ReviewChange change : changes) {
			if (change.getItemId().equals(itemId)) {
				return true;
			}
		}
		return false;
	}
}
