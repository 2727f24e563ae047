package com.lorlator.appl.rowloader;

import com.lorlator.view.ViewContext;
import com.lorlator.view.catalogviewer.CatalogColumn;
import com.lorlator.view.component.table.TableColumn;

/**
 * A column of the catalog table's rows: its kind, its place, the column the table is sorted by and
 * in which direction, the name it is shown under, and the page it is shown on. Its header is the
 * message of its kind.
 */
abstract class RowColumn extends TableColumn<ColumnFactory> {

	/**
	 * The kind decides the header; the name given below is not what the header shows.
	 */
	final CatalogColumn type;
	final int position;
	final CatalogColumn sortColumn;
	final boolean ascending;
	final String name;
	final ViewContext context;

	RowColumn(CatalogColumn type, int position, CatalogColumn sortColumn, boolean ascending, String name, ViewContext context) {
		this.type = type;
		this.position = position;
		this.sortColumn = sortColumn;
		this.ascending = ascending;
		this.name = name;
		this.context = context;
	}

	@Override
	protected String getHeader() {
		// The header is looked up by the kind's label key on each call, in the page's language.
		return context.getResourceString(type.getLabelKey());
	}
}
