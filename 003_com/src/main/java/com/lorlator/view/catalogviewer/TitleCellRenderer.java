/*
 * Writes each catalog item's title, unchanged, into its table cell for the title column that owns
 * this renderer.
 */
package com.lorlator.view.catalogviewer;

import com.lorlator.html.CellWriter;
import com.lorlator.view.catalog.CatalogItem;

import org.apache.ecs.html.TD;

class TitleCellRenderer implements CellWriter<CatalogItem> {
	TitleCellRenderer(TitleColumn parent) {
		this.owner = parent;
	}

	@Override
	public final void writeCell(TD cell, CatalogItem item) {
		cell.addElement(item.title);
	}
	final TitleColumn owner;

}
