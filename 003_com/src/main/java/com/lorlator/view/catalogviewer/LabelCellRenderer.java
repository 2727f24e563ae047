/*
 * Writes each catalog item's label directly into its table cell, with no further formatting.
 */
package com.lorlator.view.catalogviewer;

import com.lorlator.html.CellWriter;
import com.lorlator.view.catalog.CatalogItem;

import org.apache.ecs.html.TD;

class LabelCellRenderer implements CellWriter<CatalogItem> {
	LabelCellRenderer(LabelColumn parent) {
		this.parent = parent;
	}

	@Override
	public final void writeCell(TD cell, CatalogItem item) {
		cell.addElement(item.label);
	}

	final LabelColumn parent;
}
