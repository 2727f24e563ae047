/*
 * Writes a whole HTML document for the top menu frame: a head tagged with the request's language,
 * an optional heading, then the main and side items. The items become two lists built by the menu
 * screen view's shared item writer.
 */
package com.lorlator.view.menu;

import com.lorlator.tx.screen.menuitem.MenuItem;
import com.lorlator.view.View;
import com.lorlator.view.ViewContext;

import java.sql.Connection;
import java.util.Arrays;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * The top menu frame: its title (where one is given), the main items, then the side items, each
 * a link (a line for a divider).
 */
public class MenuPageView implements View {

	private final MenuItem[] mainItems;
	private final MenuItem[] sideItems;
	private final String title;

	public MenuPageView(final MenuItem[] mainItems, final MenuItem[] sideItems, final String title, final boolean popup,
			final String userId, final Connection connection) {
		this.mainItems = mainItems;
		this.sideItems = sideItems;
		this.title = title;
	}

	@Override
	public void render(final ViewContext context) {
		final StringBuilder page = context.getPageBuffer();
		page.append("<!DOCTYPE html>\n<html lang=\"").append(context.getLocale().getLanguage()).append("\">\n<head>\n");
		page.append("<meta charset=\"UTF-8\">\n</head>\n<body class=\"menu\">\n");
		// Only a non-empty title gets a heading, and the title is escaped because it is text, not
		// markup.
		if (!title.isEmpty()) {
			page.append("<h1>").append(StringEscapeUtils.escapeHtml4(title)).append("</h1>\n");
		}
		// The arrays are wrapped as lists for the shared writer, which gives each list its class:
		// "menu" for the main items, then "side".
		MenuScreenView.appendItems(context, page, "menu", Arrays.asList(mainItems));
		MenuScreenView.appendItems(context, page, "side", Arrays.asList(sideItems));
		page.append("</body>\n</html>\n");
	}
}
