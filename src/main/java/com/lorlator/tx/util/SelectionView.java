/*
 * Writes a selector's popup page as an HTML list with one item per entry, in list order. Each item
 * carries the entry's key in its data-id attribute and the entry's value as its text.
 */
package com.lorlator.tx.util;

import com.lorlator.util.KeyValue;
import com.lorlator.view.BasePage;
import com.lorlator.view.ViewContext;

import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * The popup page of a selector: its entries, each an id and a name.
 */
final class SelectionView extends BasePage {

	private final List<KeyValue> entries;

	SelectionView(final List<KeyValue> entries) {
		super(true);
		this.entries = entries;
	}

	@Override
	protected void formatBody(final ViewContext context) {
		final StringBuilder page = context.getPageBuffer();
		page.append("<ul class=\"selection\">\n");
		for (final KeyValue entry : entries) {
			// Key and value are both HTML-escaped, so quotes or angle brackets in an id or name
			// stay text and cannot end the attribute or add markup.
			page.append("<li data-id=\"").append(StringEscapeUtils.escapeHtml4(entry.key)).append("\">")
					.append(StringEscapeUtils.escapeHtml4(entry.value)).append("</li>\n");
		}
		page.append("</ul>\n");
	}
}
