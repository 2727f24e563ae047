package com.lorlator.view.selfreg;

import com.lorlator.appl.organization.Organization2;
import com.lorlator.config.context.ContextSettings;
import com.lorlator.util.HtmlUtil;
import com.lorlator.view.BasePage;
import com.lorlator.view.ViewContext;

import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * The organization step of a self-registration: the user chooses his organizations among those
 * allowed him (as many as the policy lets him), those he has already checked; the form goes back to
 * the registration transaction with the count of choices and each choice numbered from 1.
 */
public final class OrgSelectionView extends BasePage {

	private final String userId;
	private final String password;
	private final List<Organization2> allowedOrganizations;
	private final List<String> selectedKeys;
	private final String rootKey;
	private final ContextSettings settings;
	private final String previousUserName;
	private final int orgCount;

	/** @param rootKey the path of the organization the choices lie below; empty in a flat organization */
	public OrgSelectionView(final String userId, final String password, final List<Organization2> allowedOrganizations,
			final List<String> selectedKeys, final String rootKey, final ContextSettings settings,
			final String previousUserName, final int orgCount) {
		this.userId = userId;
		this.password = password;
		this.allowedOrganizations = allowedOrganizations;
		this.selectedKeys = selectedKeys;
		this.rootKey = rootKey;
		this.settings = settings;
		this.previousUserName = previousUserName;
		this.orgCount = orgCount;
	}

	@Override
	protected String getTitle(final ViewContext context) {
		return context.getBundle().getString("selfRegistration.organizationTitle");
	}

	@Override
	protected void formatBody(final ViewContext context) {
		final StringBuilder page = context.getPageBuffer();
		// The policy limit only bounds the count posted in selectedOrgCount; every offered
		// organization still gets a checkbox.
		final int limit = settings.getAccessPolicy().getOrganizationSelectionLimit();
		page.append("<form method=\"post\" action=\"")
				.append(StringEscapeUtils.escapeHtml4(context.getTransactionUrl("SetSelfRegistrationTX"))).append("\">\n");
		// The registration state travels in hidden fields, so the transaction gets it back
		// together with the choices.
		page.append(HtmlUtil.hiddenInput("userId", userId));
		page.append(HtmlUtil.hiddenInput("password", password));
		// A null previous user name is sent as an empty value.
		page.append(HtmlUtil.hiddenInput("previousUserName", previousUserName == null ? "" : previousUserName));
		page.append(HtmlUtil.hiddenInput("orgCount", String.valueOf(orgCount)));
		page.append("<ul class=\"organizations\">\n");
		int number = 0;
		for (final Organization2 organization : allowedOrganizations) {
			// Only organizations whose path starts with rootKey are offered; an empty rootKey
			// matches every path, and a null one throws NullPointerException.
			if (!organization.getPath().startsWith(rootKey)) {
				continue;
			}
			// Numbering counts only offered organizations, so the boxes are named org1, org2, …
			// with no gaps.
			number++;
			// A box starts checked when its organization id is among the selected keys.
			page.append("<li>").append(HtmlUtil.checkbox("org" + number, organization.getId(),
					selectedKeys.contains(organization.getId()), organization.getDisplayName())).append("</li>\n");
		}
		// Example: a limit of 3 with 5 boxes posts 4; a limit of 3 with 2 boxes posts 3.
		page.append(HtmlUtil.hiddenInput("selectedOrgCount", String.valueOf(Math.min(limit, number) + 1)));
		page.append("</ul>\n<p><input type=\"submit\" value=\"")
				.append(StringEscapeUtils.escapeHtml4(context.getBundle().getString("next"))).append("\"></p>\n");
		page.append("</form>\n");
	}
}
