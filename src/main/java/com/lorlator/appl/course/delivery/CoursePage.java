package com.lorlator.appl.course.delivery;

import com.lorlator.appl.AppArea;
import com.lorlator.appl.catalog.CatalogSearch;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.view.ViewContext;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * The course's page in the Knowledge Center: the catalog the request names (catalogId, else the
 * course itself), which the browse marks selected.
 */
public class CoursePage extends LearningSpacePage {

	private final String catalogId;

	public CoursePage(final TransactionContext context, final AppArea area) {
		super(context, area);
		final String requested = context.getStringParameter("catalogId");
		// A blank catalogId counts as absent, just like a missing one, so the page falls back to
		// the course's own id. It never holds an empty catalog id unless the course id is empty.
		catalogId = requested == null || requested.isEmpty() ? getCourseId() : requested;
	}

	public String getCatalogId() {
		return catalogId;
	}

	/** The view that shows the page. */
	public CourseView getView() {
		return CourseView.VIEW;
	}

	@Override
	protected void formatBody(final ViewContext viewContext) {
		// A null selection is written as an empty paragraph. Any selection is HTML-escaped before
		// it goes into the page.
		final String selected = CatalogSearch.selected(getUserId());
		viewContext.getPageBuffer().append("<p class=\"catalog\">")
				.append(StringEscapeUtils.escapeHtml4(selected == null ? "" : selected)).append("</p>\n");
	}

	/** The view of the course's page in the Knowledge Center. */
	public enum CourseView {
		VIEW;

		/** Shows the page in answer to its request. */
		public void render(final CoursePage page) {
			// Heads the page with the bundle text under "knowledgeCenter".
			page.show("knowledgeCenter");
		}
	}
}
