package com.lorlator.appl.listing;

import com.lorlator.view.ViewContext;
import com.lorlator.view.catalogviewer.CatalogColumn;
import com.lorlator.view.util.ActionState;

import java.util.Comparator;

/**
 * The module title column: the title and id of the row's learning object in the site's title
 * format; its rows sort by that text (TitleComparator).
 */
class ModuleDetailColumn extends ListingColumn {

	final ActionState action;

	ModuleDetailColumn(CatalogColumn type, int index, CatalogColumn sortColumn, boolean ascending, String name, ViewContext context,
			ActionState action) {
		super(type, index, sortColumn, ascending, name, context);
		this.action = action;
	}

	@Override
	protected String getCellValue(CatalogRow row) {
		// Rows must have a catalog here; a null one throws a NullPointerException.
		return context.getTitleAndIdFormat().format(row.catalog.getTitleAndId());
	}

	/** The order of the rows by this column, in the column's direction. */
	public Comparator<CatalogRow> getComparator() {
		Comparator<CatalogRow> comparator = new TitleComparator(this);
		// Descending order is the title comparator reversed, so both directions rest on the same
		// comparison.
		return ascending ? comparator : comparator.reversed();
	}
}
