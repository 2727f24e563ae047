package com.lorlator.appl.listing;

import com.lorlator.view.ViewContext;
import com.lorlator.view.catalogviewer.CatalogColumn;
import com.lorlator.view.component.table.TableColumn;

/**
 * A column of the course listing's rows: its kind, its place, the column the list is sorted by and
 * in which direction, the name it is shown under, and the page it is shown on. Its header is the
 * message of its kind.
 */
abstract class ListingColumn extends TableColumn<CatalogRow> {

	final CatalogColumn type;
	final int index;
	final CatalogColumn sortColumn;
	final boolean ascending;
	final String name;
	final ViewContext context;

	/**
	 * The values are stored as given; the context must not be null, since getHeader reads it.
	 */
	ListingColumn(CatalogColumn type, int index, CatalogColumn sortColumn, boolean ascending, String name, ViewContext context) {
		this.type = type;
		this.index = index;
		this.sortColumn = sortColumn;
		this.ascending = ascending;
		this.name = name;
		this.context = context;
	}

	@Override
	protected String getHeader() {
		// Subclasses may replace this header, as RatingColumn does with its given label.
		return context.getResourceString(type.getLabelKey());
	}
}
