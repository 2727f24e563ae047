package com.lorlator.view.selfreg;

import com.lorlator.util.MessageBundle;
import com.lorlator.view.BasePage;
import com.lorlator.view.ViewContext;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * The page that ends a self-registration: its title, the message, the login name the new user
 * signs in with, a note where the account waits for approval, and the message the custom
 * registration steps left. The password, the previous user name and the organization count are
 * the state the registration steps hand on; this page shows none of them.
 */
public final class MessageView extends BasePage {

	private final String messageKey;
	private final String loginName;
	private final boolean approvalRequired;
	private final String titleKey;
	private final String customMessageKey;

	/**
	 * @param loginName null where the user is signed in already
	 * @param titleKey null for the page's usual title
	 * @param customMessageKey null for none
	 */
	public MessageView(final String messageKey, final String loginName, final String password,
			final boolean approvalRequired, final String previousUserName, final int orgCount, final String titleKey,
			final String customMessageKey) {
		this.messageKey = messageKey;
		this.loginName = loginName;
		this.approvalRequired = approvalRequired;
		this.titleKey = titleKey;
		this.customMessageKey = customMessageKey;
	}

	@Override
	protected String getTitle(final ViewContext context) {
		// A null title key falls back to the "selfRegistration.title" message.
		return context.getBundle().getString(titleKey != null ? titleKey : "selfRegistration.title");
	}

	@Override
	protected void formatBody(final ViewContext context) {
		final StringBuilder page = context.getPageBuffer();
		final MessageBundle bundle = context.getBundle();
		// The main message always comes first and its key must exist in the bundle. Every
		// paragraph is escaped, so bundle text cannot carry markup.
		paragraph(page, bundle.getString(messageKey));
		if (loginName != null) {
			paragraph(page, bundle.getString("selfRegistration.loginName") + ": " + loginName);
		}
		if (approvalRequired) {
			paragraph(page, bundle.getString("selfRegistration.approvalPending"));
		}
		if (customMessageKey != null) {
			paragraph(page, bundle.getString(customMessageKey));
		}
		// The continue link comes after all messages. The base URL is escaped because it is
		// written inside the href attribute.
		page.append("<p><a href=\"").append(StringEscapeUtils.escapeHtml4(context.getBaseUrl())).append("\">")
				.append(StringEscapeUtils.escapeHtml4(bundle.getString("continue"))).append("</a></p>\n");
	}

	private static void paragraph(final StringBuilder page, final String text) {
		// Every paragraph of this page shares the class "message".
		page.append("<p class=\"message\">").append(StringEscapeUtils.escapeHtml4(text)).append("</p>\n");
	}
}
