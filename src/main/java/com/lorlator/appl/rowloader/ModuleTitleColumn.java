package com.lorlator.appl.rowloader;

import com.lorlator.view.ViewContext;
import com.lorlator.view.catalogviewer.CatalogColumn;
import com.lorlator.view.util.ButtonState;

/**
 * The module column: the title and id of the row's learning object in the site's title format.
 */
class ModuleTitleColumn extends RowColumn {

	final ButtonState location;

	ModuleTitleColumn(CatalogColumn type, int position, CatalogColumn sortColumn, boolean ascending, String name, ViewContext context,
			ButtonState location) {
		super(type, position, sortColumn, ascending, name, context);
		this.location = location;
	}

	@Override
	protected String getCellValue(ColumnFactory row) {
		// row.learningObject must not be null here; unlike the language column, this one has no
		// check.
		return context.getTitleAndIdFormat().format(row.learningObject.toRecord());
	}
}
