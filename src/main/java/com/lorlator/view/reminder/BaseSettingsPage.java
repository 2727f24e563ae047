package com.lorlator.view.reminder;

import com.lorlator.view.BasePage;
import com.lorlator.view.ViewContext;

/**
 * A settings page: its content stands in a settings block that opens on the page's default tab; the
 * request's "selection" parameter, where given, names the selection the page was opened from.
 */
public abstract class BaseSettingsPage extends BasePage {

	/** The parameter naming the selection the page was opened from. */
	public static final String SELECTION_PARAMETER = "selection";

	/** The selection the page was opened from; null where it was opened on its own. */
	protected String selectionParam;

	/** The index of the tab the page opens on. */
	protected abstract int getDefaultIndex();

	/** Writes the settings. */
	protected abstract void writeContent(ViewContext context);

	@Override
	protected void formatHTMLHeader(final ViewContext context) {
		// Read before the superclass writes the header, so anything it calls while writing already
		// sees the selection. Null where the request lacks the parameter.
		selectionParam = context.getStringParameter(SELECTION_PARAMETER);
		super.formatHTMLHeader(context);
	}

	/** Adds a resource to the head of the page: a style sheet (.css) or a script, relative to the document root. */
	protected void addHeaderContent(final ViewContext context, final String resource) {
		final String url = context.getDocumentRoot() + '/' + resource;
		// Only the .css suffix picks the stylesheet tag. Any other resource, whatever its suffix,
		// is written as a script.
		if (resource.endsWith(".css")) {
			context.getPageBuffer().append("<link rel=\"stylesheet\" type=\"text/css\" href=\"").append(url).append("\">\n");
		} else {
			context.getPageBuffer().append("<script type=\"text/javascript\" src=\"").append(url).append("\"></script>\n");
		}
	}

	@Override
	protected void formatBody(final ViewContext context) {
		// The block carries the default tab in data-tab. The subclass's content goes between this
		// opening tag and the closing div.
		context.getPageBuffer().append("<div class=\"settings\" data-tab=\"").append(getDefaultIndex()).append("\">\n");
		writeContent(context);
		context.getPageBuffer().append("</div>\n");
	}
}
