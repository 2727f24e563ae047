package com.lorlator.appl.rowloader;

import com.lorlator.view.ViewContext;
import com.lorlator.view.catalogviewer.CatalogColumn;

/**
 * The column a table shows when none is chosen: the row's text, the table unsorted.
 */
class HeaderColumn extends RowColumn {

	HeaderColumn(ViewContext context) {
		// Position -1 and a null sort column: this column stands apart from the chosen ones and
		// nothing is sorted.
		super(CatalogColumn.MODULE_TITLE, -1, null, true, null, context);
	}

	@Override
	protected String getCellValue(ColumnFactory row) {
		return row.text == null ? "" : row.text;
	}
}
