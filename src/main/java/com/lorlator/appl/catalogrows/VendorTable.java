/*
 * Fills the catalog list's vendor column with the support contact field from each row's learning
 * object bundle.
 */
package com.lorlator.appl.catalogrows;

import com.lorlator.dao.binding.LearningObjectField;
import com.lorlator.view.ViewContext;
import com.lorlator.view.catalogviewer.CatalogColumn;

/**
 * The vendor column: the support contact of the row's learning object.
 */
class VendorTable extends CatalogTable {

	VendorTable(CatalogColumn type, int sortColumn, CatalogColumn column, boolean ascending, String catalogId, ViewContext viewContext) {
		super(type, sortColumn, column, ascending, catalogId, viewContext);
	}

	@Override
	protected String getCellValue(CatalogRow row) {
		// Read from the row's field bundle rather than a row field; where the bundle gives null,
		// the cell is empty.
		String vendor = row.getBundle().getValue(LearningObjectField.SUPPORT_CONTACT);
		return vendor == null ? "" : vendor;
	}
}
