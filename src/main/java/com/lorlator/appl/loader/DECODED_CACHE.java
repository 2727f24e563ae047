/*
 * A catalog table column whose cell is the support contact string from the row's bundle, with the
 * header taken from LoaderColumn.
 */
package com.lorlator.appl.loader;

import com.lorlator.dao.content.BundleKey;
import com.lorlator.view.ViewContext;
import com.lorlator.view.catalogviewer.CatalogColumn;

/**
 * The vendor column: the support contact of the row's learning object.
 */
class DECODED_CACHE extends LoaderColumn {

	DECODED_CACHE(CatalogColumn type, int width, CatalogColumn sortColumn, boolean sortable, String format, ViewContext context) {
		super(type, width, sortColumn, sortable, format, context);
	}

	@Override
	protected String getCellValue(CatalogColumns row) {
		String vendor = row.getBundle().getString(BundleKey.SUPPORT_CONTACT);
		// A missing contact shows as an empty cell instead of the text null.
		return vendor == null ? "" : vendor;
	}
}
