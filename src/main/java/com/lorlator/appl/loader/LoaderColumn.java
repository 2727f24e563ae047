package com.lorlator.appl.loader;

import com.lorlator.view.ViewContext;
import com.lorlator.view.catalogviewer.CatalogColumn;
import com.lorlator.view.component.table.TableColumn;

/**
 * A column of the catalog table's rows (CatalogColumns): its kind, its width, the column the table is
 * sorted by and in which direction, the format it is shown in, and the page it is shown on. Its
 * header is the message of its kind.
 */
abstract class LoaderColumn extends TableColumn<CatalogColumns> {

	final CatalogColumn type;
	final int width;
	final CatalogColumn sortColumn;
	final boolean sortable;
	final String format;
	final ViewContext context;

	/**
	 * The values are stored as given; the context must not be null, since getHeader reads it.
	 */
	LoaderColumn(CatalogColumn type, int width, CatalogColumn sortColumn, boolean sortable, String format, ViewContext context) {
		this.type = type;
		this.width = width;
		this.sortColumn = sortColumn;
		this.sortable = sortable;
		this.format = format;
		this.context = context;
	}

	@Override
	protected String getHeader() {
		// Subclasses may replace this header, as CourseUserMatcher does with its given label.
		return context.getResourceString(type.getLabelKey());
	}
}
