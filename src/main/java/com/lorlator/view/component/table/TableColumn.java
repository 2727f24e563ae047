package com.lorlator.view.component.table;

import com.lorlator.ui.CellRenderer;

/**
 * A column of a table whose rows are of type T: the text of its header, and the text each row
 * shows in its cell.
 */
public abstract class TableColumn<T> {

	/** @return the text of the column's header */
	protected abstract String getHeader();

	/** @return the text of the row's cell in this column */
	protected abstract String getCellValue(T row);

	/** Writes the text of a row's cell into the table cell. */
	public CellRenderer<T> getRenderer() {
		// A new renderer is made on each call. The cell gets the text exactly as getCellValue
		// returns it.
		return (cell, row) -> cell.addElement(getCellValue(row));
	}
}
