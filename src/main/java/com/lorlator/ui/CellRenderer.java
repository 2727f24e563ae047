package com.lorlator.ui;

import org.apache.ecs.html.TD;

/**
 * Fills one table cell with a row's value.
 */
public interface CellRenderer<T> {

	/**
	 * The cell is filled in place. Nothing is returned, so a renderer must add everything it shows
	 * to the cell.
	 */
	void render(TD cell, T value);
}
