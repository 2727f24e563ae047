/*
 * Appends to the page buffer an HTML table of the course ids in the options' path, one row per id,
 * leaving out the ids before the request's first row.
 */
package com.lorlator.view.learningpath;

import com.lorlator.appl.learningpath.ConditionTypeMap;
import com.lorlator.appl.user.User;
import com.lorlator.view.View;
import com.lorlator.view.ViewContext;

/**
 * The page of a learning path: the courses of the path, one row each, from the first row the request asks for.
 */
public class LearningPathView implements View {

	private final RequestContext request;
	private final ConditionTypeMap options;
	private final User viewer;
	private final int selectedRow;
	private final boolean expanded;
	private final int buttonState;
	private final boolean printable;

	public LearningPathView(RequestContext request, ConditionTypeMap options, User viewer, int selectedRow, boolean expanded,
			int buttonState, boolean printable) {
		this.request = request;
		this.options = options;
		this.viewer = viewer;
		this.selectedRow = selectedRow;
		this.expanded = expanded;
		this.buttonState = buttonState;
		this.printable = printable;
	}

	@Override
	public void render(ViewContext context) {
		StringBuilder page = context.getPageBuffer();
		page.append("<table class=\"learningPath\">");
		int row = 0;
		for (String courseId : this.options.path.courseIds) {
			// The counter counts every id, shown or not, and is compared before it is incremented.
			// With firstRow 2, ids at positions 0 and 1 are skipped and the third id is the first
			// row written; a firstRow of zero or less writes them all.
			if (row++ >= this.request.firstRow) {
				page.append("<tr><td>").append(courseId).append("</td></tr>");
			}
		}
		// The table is closed even when no row was written, leaving an empty table.
		page.append("</table>");
	}
}
