package com.lorlator.appl.catalogrows;

import com.lorlator.view.ViewContext;
import com.lorlator.view.catalogviewer.CatalogColumn;
import com.lorlator.view.component.table.TableColumn;

/**
 * A column of the catalog viewer's list of rows: its kind, its place, the column the list is sorted
 * by and in which direction, the catalog or module it lists, and the page it is shown on. Its
 * header is the message of its kind.
 */
abstract class CatalogTable extends TableColumn<CatalogRow> {

	final CatalogColumn type;
	/**
	 * Index of the sort column. DefaultTable passes -1 with a null column for an unsorted list.
	 */
	final int sortColumn;
	final CatalogColumn column;
	final boolean ascending;
	final String listId;
	final ViewContext viewContext;

	CatalogTable(CatalogColumn type, int sortColumn, CatalogColumn column, boolean ascending, String listId, ViewContext viewContext) {
		this.type = type;
		this.sortColumn = sortColumn;
		this.column = column;
		this.ascending = ascending;
		this.listId = listId;
		this.viewContext = viewContext;
	}

	@Override
	protected String getHeader() {
		// The header is the resource text of the kind's label key. RatingTable overrides this with
		// its own label.
		return viewContext.getResourceString(type.getLabelKey());
	}
}
