package com.lorlator.appl.loader;

import com.lorlator.view.ViewContext;
import com.lorlator.view.catalogviewer.CatalogColumn;
import com.lorlator.view.util.ButtonState;

/**
 * The module column: the title and id of the row's learning object in the site's title format.
 */
class OrganizationLimit extends LoaderColumn {

	final ButtonState listOptions;

	OrganizationLimit(CatalogColumn type, int width, CatalogColumn sortColumn, boolean sortable, String format, ViewContext context,
			ButtonState listOptions) {
		super(type, width, sortColumn, sortable, format, context);
		this.listOptions = listOptions;
	}

	@Override
	protected String getCellValue(CatalogColumns row) {
		// Rows must have a bundle here; a null one throws. Its record goes through the site's
		// title format.
		return context.getTitleAndIdFormat().format(row.bundle.toRecord());
	}
}
