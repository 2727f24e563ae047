/*
 * A catalog table column whose cell is the row's text, with a missing text shown as an empty
 * string; its header is the message of the column's kind, as RowColumn gives it.
 */
package com.lorlator.appl.rowloader;

import com.lorlator.view.ViewContext;
import com.lorlator.view.catalogviewer.CatalogColumn;
import com.lorlator.view.util.ButtonState;

/**
 * The module link column: the row's text.
 */
class AttributeTypeMap extends RowColumn {

	final ButtonState location;

	AttributeTypeMap(CatalogColumn type, int position, CatalogColumn sortColumn, boolean ascending, String name, ViewContext context,
			ButtonState location) {
		super(type, position, sortColumn, ascending, name, context);
		this.location = location;
	}

	@Override
	protected String getCellValue(ColumnFactory row) {
		// Null text becomes "" so the cell never prints null.
		return row.text == null ? "" : row.text;
	}
}
