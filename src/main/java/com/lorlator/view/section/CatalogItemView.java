/*
 * Builds the div of one catalog item. It holds a span with the escaped name, a span with the code
 * in parentheses when debug is set, and a span with the cost when showCost is set. Each span has
 * its own class for styling.
 */
package com.lorlator.view.section;

import com.lorlator.appl.catalog.item.CatalogItem;

import java.text.NumberFormat;
import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.ecs.Element;
import org.apache.ecs.html.Div;
import org.apache.ecs.html.Span;

/**
 * One catalog item of a section: its name, with its code when debugging and its cost when costs
 * are shown.
 */
public class CatalogItemView {

	private final Locale locale;
	private final CatalogItem item;
	private final boolean debug;
	private final boolean showCost;

	public CatalogItemView(ResourceBundle bundle, Locale locale, CatalogItem item, boolean debug, boolean showCost) {
		this.locale = locale;
		this.item = item;
		this.debug = debug;
		this.showCost = showCost;
	}

	public Element render() {
		Div div = new Div();
		div.setClass("catalogItem");
		div.addElement(new Span(StringEscapeUtils.escapeHtml4(item.getName())).setClass("name"));
		if (debug) {
			div.addElement(new Span(StringEscapeUtils.escapeHtml4("(" + item.getCode() + ")")).setClass("code"));
		}
		if (showCost) {
			// The cost is formatted with the given locale's number format, including its grouping
			// and decimal marks, so 1234.5 shows as 1,234.5 in an English locale.
			div.addElement(new Span(NumberFormat.getNumberInstance(locale).format(item.getCost())).setClass("cost"));
		}
		return div;
	}
}
