/*
 * Shows the signed-in user of the request as a three-row table: the user id, the login id and the
 * session start. The session start is formatted in the viewer's locale and time zone.
 */
package com.lorlator.view.status;

import com.lorlator.core.UserSession;
import com.lorlator.view.BasePage;
import com.lorlator.view.ViewContext;

import java.text.DateFormat;
import java.util.Date;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * The status of the request's ID manager: the signed in user and session that new records are
 * recorded for.
 */
public class IDManagerStatusView extends BasePage {

	@Override
	protected String getTitle(final ViewContext context) {
		return context.getBundle().getString("idManagerStatus");
	}

	@Override
	protected void formatBody(final ViewContext context) {
		final StringBuilder page = context.getPageBuffer();
		final UserSession session = context.getUserSession();
		// Both the date and the time use the medium style. The time zone is set so that the
		// session's creation time shows as local time rather than the JVM default.
		final DateFormat format = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, context.getLocale());
		format.setTimeZone(context.timeZone());
		page.append("<table>\n");
		// When there is no session, each row still shows its label, with an empty cell, instead of
		// failing.
		appendRow(page, context.getBundle().getString("userId"), session == null ? null : session.getUserId());
		appendRow(page, context.getBundle().getString("loginId"), session == null ? null : session.getLoginId());
		appendRow(page, context.getBundle().getString("sessionStart"),
				session == null ? null : format.format(new Date(session.getCreationTime())));
		page.append("</table>\n");
	}

	private static void appendRow(final StringBuilder page, final String label, final String value) {
		// Both the label and the value are HTML-escaped, and a null value becomes an empty cell.
		page.append("<tr><th>").append(StringEscapeUtils.escapeHtml4(label)).append("</th><td>")
				.append(value == null ? "" : StringEscapeUtils.escapeHtml4(value)).append("</td></tr>\n");
	}
}
