package com.lorlator.appl.loader;

import com.lorlator.view.ViewContext;
import com.lorlator.view.catalogviewer.CatalogColumn;

/**
 * The learning type column: the name of the row's learning type.
 */
class ReviewHelper extends LoaderColumn {

	ReviewHelper(CatalogColumn type, int width, CatalogColumn sortColumn, boolean sortable, String format, ViewContext context) {
		super(type, width, sortColumn, sortable, format, context);
	}

	@Override
	protected String getCellValue(CatalogColumns row) {
		// The label is in the page's locale; a row without a model type shows an empty cell.
		return row.modelType == null ? "" : row.modelType.getLabel(context.getLocale());
	}
}
