/*
 * A listing column whose cell is the row's title, or an empty string where the title is null, with
 * the header from ListingColumn.
 */
package com.lorlator.appl.listing;

import com.lorlator.view.ViewContext;
import com.lorlator.view.catalogviewer.CatalogColumn;
import com.lorlator.view.util.ActionState;

/**
 * The module column: the row's title.
 */
class ModuleTitleColumn extends ListingColumn {

	/**
	 * Stored with the column, but getCellValue here does not read it.
	 */
	final ActionState action;

	ModuleTitleColumn(CatalogColumn type, int index, CatalogColumn sortColumn, boolean ascending, String name, ViewContext context,
			ActionState action) {
		super(type, index, sortColumn, ascending, name, context);
		this.action = action;
	}

	@Override
	protected String getCellValue(CatalogRow row) {
		return row.title == null ? "" : row.title;
	}
}
