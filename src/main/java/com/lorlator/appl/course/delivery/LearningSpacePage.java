package com.lorlator.appl.course.delivery;

import com.lorlator.appl.AppArea;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.view.BasePage;
import com.lorlator.view.ViewContext;

import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * A page of a course's learning space: one part of the course named by the request's courseId
 * parameter, shown to the signed-in user within an area of the application. Its view shows it in
 * answer to the request under a heading of its own.
 */
public abstract class LearningSpacePage extends BasePage {

	private final TransactionContext context;
	private final AppArea area;
	private final String courseId;
	private String titleKey;

	protected LearningSpacePage(final TransactionContext context, final AppArea area) {
		this.context = context;
		this.area = area;
		// Read once, here; the page keeps this course id for its whole life.
		this.courseId = context.getStringParameter("courseId");
	}

	public TransactionContext getContext() {
		return context;
	}

	public AppArea getArea() {
		return area;
	}

	public String getCourseId() {
		return courseId;
	}

	/** The signed-in user, null for a guest. */
	public String getUserId() {
		return context.getUserSession().getUserId();
	}

	/** Shows the page, headed by the text of the given bundle key, in answer to the request. */
	void show(final String titleKey) {
		// The key is stored before the page is handed to the context, so the heading is in place
		// whenever the page is drawn.
		this.titleKey = titleKey;
		context.setView(this);
	}

	@Override
	protected String getTitle(final ViewContext viewContext) {
		// A page never passed through show() has no key and so a null title. Subclasses that skip
		// show() override this method.
		return titleKey == null ? null : viewContext.getBundle().getString(titleKey);
	}

	/** Writes the rows as a table, each cell escaped; the text of the empty key where there are none. */
	static void appendTable(final ViewContext viewContext, final List<String[]> rows, final String emptyKey) {
		final StringBuilder page = viewContext.getPageBuffer();
		if (rows.isEmpty()) {
			// The bundle text is escaped like the cells, since it goes into the same HTML.
			page.append("<p class=\"message\">").append(StringEscapeUtils.escapeHtml4(viewContext.getBundle().getString(emptyKey))).append("</p>\n");
			return;
		}
		page.append("<table>\n");
		for (final String[] row : rows) {
			page.append("<tr>");
			for (final String cell : row) {
				// A null cell becomes an empty cell, so every row keeps its column count.
				page.append("<td>").append(StringEscapeUtils.escapeHtml4(cell == null ? "" : cell)).append("</td>");
			}
			page.append("</tr>\n");
		}
		page.append("</table>\n");
	}
}
