/*
 * Renders the confirmation step of a self-registration as a single form that posts to the
 * SetSelfRegistrationTX transaction. It carries the registration state forward in hidden fields:
 * the user id, the password, the previous user name and the organization count. It offers no
 * organization choices, only a confirm button.
 */
package com.lorlator.view.selfreg;

import com.lorlator.util.HtmlUtil;
import com.lorlator.view.BasePage;
import com.lorlator.view.ViewContext;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * The confirmation step of a self-registration: the user confirms his account, and the form goes
 * back to the registration transaction to complete it.
 */
public final class OrgSkipView extends BasePage {

	private final String userId;
	private final String password;
	private final String previousUserName;
	private final int orgCount;

	public OrgSkipView(final String userId, final String password, final String previousUserName, final int orgCount) {
		this.userId = userId;
		this.password = password;
		this.previousUserName = previousUserName;
		this.orgCount = orgCount;
	}

	@Override
	protected String getTitle(final ViewContext context) {
		return context.getBundle().getString("selfRegistration.confirmTitle");
	}

	@Override
	protected void formatBody(final ViewContext context) {
		final StringBuilder page = context.getPageBuffer();
		page.append("<form method=\"post\" action=\"")
				.append(StringEscapeUtils.escapeHtml4(context.getTransactionUrl("SetSelfRegistrationTX"))).append("\">\n");
		// Marks this post as the confirm step, so it differs from the organization form, which
		// posts to the same transaction with numbered choices instead.
		page.append(HtmlUtil.hiddenInput("registrationMode", "confirm"));
		page.append(HtmlUtil.hiddenInput("selfColumn", "true"));
		page.append(HtmlUtil.hiddenInput("userId", userId));
		page.append(HtmlUtil.hiddenInput("password", password));
		// A null previous user name is sent as an empty string, so the field is always present in
		// the post.
		page.append(HtmlUtil.hiddenInput("previousUserName", previousUserName == null ? "" : previousUserName));
		// The organization count is passed back unchanged, as its decimal text.
		page.append(HtmlUtil.hiddenInput("orgCount", String.valueOf(orgCount)));
		page.append("<p><input type=\"submit\" value=\"")
				.append(StringEscapeUtils.escapeHtml4(context.getBundle().getString("selfRegistration.confirm"))).append("\"></p>\n");
		page.append("</form>\n");
	}
}
