/*
 * Renders the top frame page: the inherited heading only where headerEnabled is set, then a
 * two-row HTML table with the assigned user's display name and a yes or no for whether the
 * timestamp status reports missing. Rows go into the StringBuilder the caller passes to the
 * constructor, not into a buffer of the page's own, so the caller reads the output from that
 * builder after formatting.
 */
package com.lorlator.tx.screen;

import com.lorlator.appl.user.User;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.view.BasePage;
import com.lorlator.view.ViewContext;
import com.lorlator.view.status.TimestampStatus;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * The top frame: its heading where the site shows a header, the signed-in user's name and whether a
 * timestamp is stored for the user.
 */
class TextTopView extends BasePage {

	private final boolean headerEnabled;
	private final TimestampStatus timestampStatus;
	private final TransactionContext context;
	private final StringBuilder buffer;

	TextTopView(final TextTop transaction, final boolean headerEnabled, final TimestampStatus timestampStatus,
			final TransactionContext context, final StringBuilder buffer) {
		this.headerEnabled = headerEnabled;
		this.timestampStatus = timestampStatus;
		this.context = context;
		this.buffer = buffer;
	}

	@Override
	protected String getTitle(final ViewContext viewContext) {
		return viewContext.getBundle().getString("textTop");
	}

	@Override
	protected void formatHeading(final ViewContext viewContext) {
		// Skipping the super call leaves the page without any heading; getTitle is not affected.
		if (headerEnabled) {
			super.formatHeading(viewContext);
		}
	}

	@Override
	protected void formatBody(final ViewContext viewContext) {
		// With no assigned user, orNull gives null and the name cell is left empty instead of
		// failing.
		final User user = context.assignment().orNull();
		buffer.append("<table>\n");
		appendRow(viewContext.getBundle().getString("userName"), user == null ? "" : TextTop.getUserDisplayName(user));
		appendRow(viewContext.getBundle().getString("timestampMissing"),
				viewContext.getBundle().getString(timestampStatus.isMissing() ? "yes" : "no"));
		buffer.append("</table>\n");
	}

	/**
	 * Both label and value pass through escapeHtml4, so a name such as A<B shows as text (A&lt;B)
	 * and does not break the table markup.
	 */
	private void appendRow(final String label, final String value) {
		buffer.append("<tr><th>").append(StringEscapeUtils.escapeHtml4(label)).append("</th><td>")
				.append(StringEscapeUtils.escapeHtml4(value)).append("</td></tr>\n");
	}
}
