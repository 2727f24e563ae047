package com.lorlator.appl.rowloader;

import com.lorlator.view.ViewContext;
import com.lorlator.view.catalogviewer.CatalogColumn;

/**
 * The learning type column: the name of the row's learning type.
 */
class LearningTypeColumn extends RowColumn {

	LearningTypeColumn(CatalogColumn type, int position, CatalogColumn sortColumn, boolean ascending, String name, ViewContext context) {
		super(type, position, sortColumn, ascending, name, context);
	}

	@Override
	protected String getCellValue(ColumnFactory row) {
		// The label is in the view's locale; a row without a section gets an empty cell.
		return row.section == null ? "" : row.section.getLabel(context.getLocale());
	}
}
