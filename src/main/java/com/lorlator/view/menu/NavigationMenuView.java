/*
 * Writes a whole HTML document for one menu frame. The head links the given style sheet under the
 * context path, and the body holds one list, classed by the menu name, with a link per item that
 * opens in the top window.
 */
package com.lorlator.view.menu;

import com.lorlator.screen.Navigation;
import com.lorlator.view.View;
import com.lorlator.view.ViewContext;

import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * A frame of a configured menu: the layout's style sheet for the frame and a list of links, one
 * an item, marked with the name of the menu.
 */
public class NavigationMenuView implements View {

	/**
	 * Items are held untyped, and render casts each one to Navigation.Item, so any other element
	 * throws ClassCastException when the page is drawn.
	 */
	private final List<?> items;
	private final String styleSheet;
	private final String menuName;

	public NavigationMenuView(final List<?> items, final String styleSheet, final String menuName) {
		this.items = items;
		this.styleSheet = styleSheet;
		this.menuName = menuName;
	}

	@Override
	public void render(final ViewContext context) {
		final StringBuilder page = context.getPageBuffer();
		page.append("<!DOCTYPE html>\n<html lang=\"").append(context.getLocale().getLanguage()).append("\">\n<head>\n");
		page.append("<meta charset=\"UTF-8\">\n");
		// The style sheet path is escaped and placed after the application's context path.
		page.append("<link rel=\"stylesheet\" type=\"text/css\" href=\"").append(context.getContextPath())
				.append(StringEscapeUtils.escapeHtml4(styleSheet)).append("\">\n");
		page.append("</head>\n<body class=\"menu\">\n<ul class=\"")
				.append(StringEscapeUtils.escapeHtml4(menuName)).append("\">\n");
		for (final Object each : items) {
			final Navigation.Item item = (Navigation.Item) each;
			// The target _top makes each link replace the whole window rather than only this
			// frame.
			page.append("<li><a href=\"").append(StringEscapeUtils.escapeHtml4(item.getUrl()))
					.append("\" target=\"_top\">").append(StringEscapeUtils.escapeHtml4(item.getLabel()))
					.append("</a></li>\n");
		}
		page.append("</ul>\n</body>\n</html>\n");
	}
}
