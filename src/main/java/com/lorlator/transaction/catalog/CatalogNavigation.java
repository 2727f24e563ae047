package com.lorlator.transaction.catalog;

import com.lorlator.appl.catalog.Catalog;
import com.lorlator.settings.system.display.theme.Theme;
import com.lorlator.util.MessageBundle;

import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Writes the navigation of the catalog editor: a link for each catalog the user may edit, to the
 * editor of that catalog, in the style class of the theme.
 */
final class CatalogNavigation {

	private CatalogNavigation() {
	}

	/** Appends the links; the url is the editor's, the catalog id is added as parameter "catalogId". */
	static void append(StringBuilder buffer, List<Catalog> catalogs, String url, Theme theme, MessageBundle bundle) {
		// An empty list writes nothing, not even the enclosing div.
		if (catalogs.isEmpty()) {
			return;
		}
		// Appends to a query already in the url: "edit?x=1" gives "edit?x=1&catalogId=7".
		String separator = url.indexOf('?') < 0 ? "?" : "&";
		buffer.append("<div class=\"catalogNavigation ").append(StringEscapeUtils.escapeHtml4(theme.getName())).append("\">");
		for (Catalog catalog : catalogs) {
			// The whole href is escaped, so the '&' separator becomes "&amp;" as an attribute
			// requires.
			buffer.append("<a href=\"").append(StringEscapeUtils.escapeHtml4(url + separator + "catalogId=" + catalog.getId()))
					.append("\">").append(StringEscapeUtils.escapeHtml4(catalog.getName())).append("</a> ");
		}
		buffer.append("</div>");
	}
}
