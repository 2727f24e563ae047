package com.lorlator.appl.search.core;

import com.lorlator.view.BasePage;
import com.lorlator.view.PageUrlBuilder;
import com.lorlator.view.ViewContext;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * A search page whose results are of type R: its title, and the search form that posts the query
 * text back to the page.
 */
public abstract class SearchViewBase<R> extends BasePage {

	private final String title;

	protected SearchViewBase(final ViewContext context, final String title) {
		// The URL is built once, so the form always posts back to the URL the page had when made.
		super(new PageUrlBuilder(context, null).toString());
		this.title = title;
	}

	@Override
	protected String getTitle(final ViewContext context) {
		return title;
	}

	/** Writes the search form, holding the query text searched for last. */
	@Override
	protected void formatBody(final ViewContext context) {
		// A missing query reads as empty, so the field starts blank.
		final String query = context.getStringParameter("query", "");
		// The URL and the query text are both HTML-escaped because they go into attribute values.
		context.getPageBuffer().append("<form class=\"search\" method=\"post\" action=\"")
				.append(StringEscapeUtils.escapeHtml4(getUrl())).append("\"><input type=\"text\" name=\"query\" value=\"")
				.append(StringEscapeUtils.escapeHtml4(query)).append("\"></form>\n");
	}
}
