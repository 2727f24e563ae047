package com.lorlator.appl.catalogrows;

import com.lorlator.view.ViewContext;
import com.lorlator.view.catalogviewer.CatalogColumn;
import com.lorlator.view.util.ButtonState;

import java.util.Comparator;

/**
 * The module title column: the title and id of the row's learning object in the site's title
 * format; its rows sort by that text (TitleComparator).
 */
class ModuleTitleTable extends CatalogTable {

	final ButtonState location;

	ModuleTitleTable(CatalogColumn type, int sortColumn, CatalogColumn column, boolean ascending, String moduleId, ViewContext viewContext,
			ButtonState location) {
		super(type, sortColumn, column, ascending, moduleId, viewContext);
		this.location = location;
	}

	@Override
	protected String getCellValue(CatalogRow row) {
		// row.context is read without a null test, unlike in ReviewTable.
		return viewContext.getTitleAndIdFormat().format(row.context.getTitleAndId());
	}

	/** The order of the rows by this column, in the column's direction. */
	public Comparator<CatalogRow> getComparator() {
		Comparator<CatalogRow> comparator = new TitleComparator(this);
		// Descending reverses the same comparator, so both directions order by the same key, for
		// example Z before A when not ascending.
		return ascending ? comparator : comparator.reversed();
	}
}
