package com.lorlator.view.widget;

import org.apache.ecs.Element;
import org.apache.ecs.html.TH;

/**
 * A header cell of a table: a column heading, plain text or an element (a sort link, for
 * example).
 */
public class HeaderCell extends TH
{
	public HeaderCell(String text)
	{
		super(text);
	}

	public HeaderCell(Element content)
	{
		super(content);
	}

	/**
	 * Adds a style class to those the cell has.
	 */
	public HeaderCell addClass(String styleClass)
	{
		String current = getAttribute("class");
		// Appends rather than replaces: with class sort, addClass("active") gives "sort active".
		setClass(current == null || current.isEmpty() ? styleClass : current + " " + styleClass);
		return this;
	}

	/**
	 * Sets what the heading heads ("col" or "row").
	 */
	public HeaderCell setScope(String scope)
	{
		addAttribute("scope", scope);
		return this;
	}
}
