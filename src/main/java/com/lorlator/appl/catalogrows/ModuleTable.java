/*
 * Fills the catalog list's module column with each row's title and code in the view's title-and-id
 * format.
 */
package com.lorlator.appl.catalogrows;

import com.lorlator.util.TitleAndId;
import com.lorlator.view.ViewContext;
import com.lorlator.view.catalogviewer.CatalogColumn;
import com.lorlator.view.util.ButtonState;

/**
 * The module column: the row's title and code in the site's title format.
 */
class ModuleTable extends CatalogTable {

	final ButtonState location;

	ModuleTable(CatalogColumn type, int sortColumn, CatalogColumn column, boolean ascending, String moduleId, ViewContext viewContext,
			ButtonState location) {
		super(type, sortColumn, column, ascending, moduleId, viewContext);
		this.location = location;
	}

	@Override
	protected String getCellValue(CatalogRow row) {
		// Title and code are passed as they are, even when null, so how a missing one shows is
		// left to the format.
		return viewContext.getTitleAndIdFormat().format(new TitleAndId(row.title, row.code));
	}
}
