package com.lorlator.view.menu;

import com.lorlator.core.UserSession;
import com.lorlator.tx.screen.menuitem.MenuItem;
import com.lorlator.view.View;
import com.lorlator.view.ViewContext;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * A menu frame: its items, a link each (a line for a divider), then its footer items the same way.
 */
public class MenuScreenView implements View {

	private final Iterable<? extends MenuItem> items;
	private final Iterable<? extends MenuItem> footerItems;

	public MenuScreenView(final Iterable<? extends MenuItem> items, final Iterable<? extends MenuItem> footerItems,
			final UserSession session) {
		this.items = items;
		this.footerItems = footerItems;
	}

	@Override
	public void render(final ViewContext context) {
		final StringBuilder page = context.getPageBuffer();
		page.append("<!DOCTYPE html>\n<html lang=\"").append(context.getLocale().getLanguage()).append("\">\n<head>\n");
		page.append("<meta charset=\"UTF-8\">\n</head>\n<body class=\"menu\">\n");
		// The for-each loop in appendItems throws on null, so both iterables must be non-null. An
		// empty one writes an empty list.
		appendItems(context, page, "menu", items);
		appendItems(context, page, "footer", footerItems);
		page.append("</body>\n</html>\n");
	}

	/** A list of the given items: a link each to its transaction, a line for a divider. */
	static void appendItems(final ViewContext context, final StringBuilder page, final String listClass,
			final Iterable<? extends MenuItem> items) {
		// listClass goes into the markup unescaped. Both callers pass fixed names: menu, footer,
		// side.
		page.append("<ul class=\"").append(listClass).append("\">\n");
		for (final MenuItem item : items) {
			// A divider writes only a rule. It is never asked for its transaction, target or
			// label.
			if (item.isDivider()) {
				page.append("<li><hr></li>\n");
				continue;
			}
			// The URL, target and label are escaped for HTML. The label is the bundle text for the
			// item's key.
			page.append("<li><a href=\"").append(StringEscapeUtils.escapeHtml4(context.getTransactionUrl(item.getTransaction())))
					.append("\" target=\"").append(StringEscapeUtils.escapeHtml4(item.getContext().getTarget())).append("\">")
					.append(StringEscapeUtils.escapeHtml4(context.getResourceString(item.getLabelKey()))).append("</a></li>\n");
		}
		page.append("</ul>\n");
	}
}
