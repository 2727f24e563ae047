/*
 * A catalog column showing the support contact string read from the row's bundle under its bundle
 * key, with an empty cell where the bundle holds none; its header is the message of the column's
 * kind, from RowColumn.
 */
package com.lorlator.appl.rowloader;

import com.lorlator.view.ViewContext;
import com.lorlator.view.catalogviewer.CatalogColumn;
import com.lorlator.dao.content.BundleKey;

/**
 * The vendor column: the support contact of the row's learning object.
 */
class VendorColumn extends RowColumn {

	VendorColumn(CatalogColumn type, int position, CatalogColumn sortColumn, boolean ascending, String name, ViewContext context) {
		super(type, position, sortColumn, ascending, name, context);
	}

	@Override
	protected String getCellValue(ColumnFactory row) {
		String vendor = row.getBundle().getString(BundleKey.SUPPORT_CONTACT);
		return vendor == null ? "" : vendor;
	}
}
