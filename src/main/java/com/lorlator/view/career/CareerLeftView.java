/*
 * Writes a whole HTML document for a menu frame into the page buffer. It uses the view context's
 * locale, the session's display name, and then the main and utility item lists, each written by
 * appendList in the order given.
 */
package com.lorlator.view.career;

import com.lorlator.core.UserSession;
import com.lorlator.tx.screen.menuitem.MenuItem;
import com.lorlator.view.View;
import com.lorlator.view.ViewContext;

import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * The side frame menu: the signed-in user's name, the main entries, then the utility entries, each
 * a link to its transaction in the frame its context names.
 */
public class CareerLeftView implements View {

	private final List<MenuItem> mainItems;
	private final List<MenuItem> utilityItems;
	private final UserSession session;

	public CareerLeftView(final List<MenuItem> mainItems, final List<MenuItem> utilityItems, final UserSession session) {
		this.mainItems = mainItems;
		this.utilityItems = utilityItems;
		this.session = session;
	}

	@Override
	public void render(final ViewContext context) {
		final StringBuilder page = context.getPageBuffer();
		// The lang attribute is the locale's language code, for example en for an English locale.
		page.append("<!DOCTYPE html>\n<html lang=\"").append(context.getLocale().getLanguage()).append("\">\n<head>\n");
		page.append("<meta charset=\"UTF-8\">\n</head>\n<body class=\"menu\">\n");
		page.append("<div class=\"user\">").append(StringEscapeUtils.escapeHtml4(session.getDisplayName())).append("</div>\n");
		appendList(context, page, "main", mainItems);
		appendList(context, page, "utility", utilityItems);
		page.append("</body>\n</html>\n");
	}

	private static void appendList(final ViewContext context, final StringBuilder page, final String name, final List<MenuItem> items) {
		page.append("<ul class=\"").append(name).append("\">\n");
		for (final MenuItem item : items) {
			// A divider becomes an empty item and skips the link, so it needs no transaction,
			// context or label.
			if (item.isDivider()) {
				page.append("<li class=\"divider\"></li>\n");
				continue;
			}
			// The label key serves as the item's class, and the link text is the bundle's entry
			// for that key. A key missing from the bundle makes getString throw. The address and
			// frame target come from the item's transaction and context.
			page.append("<li class=\"").append(item.getLabelKey()).append("\"><a href=\"")
					.append(StringEscapeUtils.escapeHtml4(context.getTransactionUrl(item.getTransaction()))).append("\" target=\"")
					.append(StringEscapeUtils.escapeHtml4(item.getContext().getTarget())).append("\">")
					.append(StringEscapeUtils.escapeHtml4(context.getBundle().getString(item.getLabelKey()))).append("</a></li>\n");
		}
		page.append("</ul>\n");
	}
}
