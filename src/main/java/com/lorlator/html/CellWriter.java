package com.lorlator.html;

import org.apache.ecs.html.TD;

/**
 * Writes one record's value into a table cell, for tables that render a column per writer.
 */
public interface CellWriter<T> {

	/**
	 * Fills the cell it is handed rather than returning a new one.
	 */
	void writeCell(TD cell, T row);
}
