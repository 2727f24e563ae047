/*
 * A listing column whose cell is the row's vendor text, or an empty string where the vendor is
 * null, with the header taken from ListingColumn.
 */
package com.lorlator.appl.listing;

import com.lorlator.view.ViewContext;
import com.lorlator.view.catalogviewer.CatalogColumn;

/**
 * The vendor column: the row's vendor.
 */
class VendorColumn extends ListingColumn {

	VendorColumn(CatalogColumn type, int index, CatalogColumn sortColumn, boolean ascending, String name, ViewContext context) {
		super(type, index, sortColumn, ascending, name, context);
	}

	@Override
	protected String getCellValue(CatalogRow row) {
		return row.vendor == null ? "" : row.vendor;
	}
}
