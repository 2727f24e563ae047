package com.lorlator.tx.comp.center;

import com.google.common.html.HtmlEscapers;
import com.lorlator.dao.content.JobProfileContent;
import com.lorlator.model.profile.SelectionItem;
import com.lorlator.transaction.TransactionContext;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * The markup of the competency center's gadgets: a list of job profiles, each shown by the title of
 * the language bundle selected for the user.
 */
public final class ReportStrings {

	private ReportStrings() {
	}

	/**
	 * The job profiles as a list, each by the title of its bundle, with its code and the bundle's
	 * description where asked; sorted by those titles in the user's language where asked, else in
	 * the order given.
	 */
	public static String render(TransactionContext context, boolean showCodes, boolean showDescriptions,
			List<SelectionItem> profiles, boolean sortByTitle, final Map<SelectionItem, JobProfileContent> bundles) {
		// Sorting a copy leaves the caller's list in its own order.
		List<SelectionItem> shown = new ArrayList<SelectionItem>(profiles);
		if (sortByTitle) {
			final Collator collator = Collator.getInstance(context.getLocale());
			// Titles are compared by the user's locale through the Collator, not by character
			// codes. Every profile needs an entry in bundles, or get() returns null and the
			// comparison throws.
			shown.sort(Comparator.comparing((SelectionItem profile) -> bundles.get(profile).getTitle(), collator));
		}
		StringBuilder html = new StringBuilder("<ul class=\"jobProfiles\">");
		for (SelectionItem profile : shown) {
			JobProfileContent bundle = bundles.get(profile);
			// A null title is written as empty text.
			html.append("<li>").append(escape(bundle.getTitle()));
			if (showCodes) {
				html.append(" (").append(escape(profile.getCode())).append(')');
			}
			// The body is tested with isEmpty() before it is escaped, so it must not be null. An
			// empty body writes no description div.
			if (showDescriptions && !bundle.getBody().isEmpty()) {
				html.append("<div class=\"description\">").append(escape(bundle.getBody())).append("</div>");
			}
			html.append("</li>");
		}
		return html.append("</ul>").toString();
	}

	private static String escape(String text) {
		return HtmlEscapers.htmlEscaper().escape(text == null ? "" : text);
	}
}
