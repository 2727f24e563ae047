/*
 * Fills a table cell by handing the row's item to the parent column's renderer, along with that
 * column's context and settings.
 */
package com.lorlator.view.catalogviewer;

import com.lorlator.html.CellWriter;
import com.lorlator.view.catalog.CatalogItem;

import org.apache.ecs.Element;
import org.apache.ecs.html.TD;

class DelegatingCellRenderer implements CellWriter<CatalogItem> {
        DelegatingCellRenderer(DelegatingColumn parent) {
            this.parent = parent;
        }

        @Override
        public final void writeCell(TD cell, CatalogItem entry) {
            // The parent's renderer, context and settings are read on each call and are not cached
            // here.
            Element tableCell = parent.renderer.render(parent.context, parent.settings, entry);
            cell.addElement(tableCell);
        }

        final DelegatingColumn parent;
    }
