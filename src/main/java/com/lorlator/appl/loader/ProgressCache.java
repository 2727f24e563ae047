/*
 * A catalog table column showing the row's title, or an empty string where it is null, with the
 * header from LoaderColumn.
 */
package com.lorlator.appl.loader;

import com.lorlator.view.ViewContext;
import com.lorlator.view.catalogviewer.CatalogColumn;
import com.lorlator.view.util.ButtonState;

/**
 * The module title column: the row's title.
 */
class ProgressCache extends LoaderColumn {

	/**
	 * Stored with the column, but getCellValue does not read it.
	 */
	final ButtonState listOptions;

	ProgressCache(CatalogColumn type, int width, CatalogColumn sortColumn, boolean sortable, String format, ViewContext context,
			ButtonState listOptions) {
		super(type, width, sortColumn, sortable, format, context);
		this.listOptions = listOptions;
	}

	@Override
	protected String getCellValue(CatalogColumns row) {
		return row.title == null ? "" : row.title;
	}
}
