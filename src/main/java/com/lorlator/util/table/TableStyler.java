package com.lorlator.util.table;

import org.apache.ecs.Element;
import org.apache.ecs.html.Div;
import org.apache.ecs.html.Table;

/**
 * Gives a form's table the style of the page's tables, and wraps the content of a cell that is
 * styled apart from the others (the last row of an entry table).
 */
public class TableStyler {

	private static final String TABLE_CLASS = "styled-table";
	private static final String WRAPPED_CLASS = "styled-cell";

	/** The element inside a container of the styled cells' class. */
	public Element wrap(Element content) {
		Div wrapper = new Div();
		// Any class already set on the content is left as it is; this class sits on the wrapper.
		wrapper.setClass(WRAPPED_CLASS);
		wrapper.addElement(content);
		return wrapper;
	}

	/** Gives the table the class of the page's tables. */
	public static void apply(Table table) {
		// Replaces any class set earlier. Spacing and padding are set as attributes, both zero.
		table.setClass(TABLE_CLASS);
		table.setCellSpacing(0);
		table.setCellPadding(0);
	}
}
