package com.lorlator.appl.coursestatus;

import com.lorlator.appl.an.TemplateWidget;
import com.lorlator.appl.an.WidgetPageTemplateColumn;
import com.lorlator.appl.an.WidgetPageTemplateRow;
import com.lorlator.transaction.TransactionContext;

import java.util.List;

/**
 * A widget placed on a widget page, as its template holds it.
 */
public class Widget {

	private final String typeId;

	public Widget(final String typeId) {
		this.typeId = typeId;
	}

	/** The id of the widget's type. */
	public String getTypeId() {
		return typeId;
	}

	/**
	 * Prepares the widgets of the given template rows for showing: each placed widget gets the widget of its type.
	 */
	public static void prepareAll(final TransactionContext context, final List<WidgetPageTemplateRow> rows) {
		// The walk goes row by row, then column, then placed widget; an empty row or column
		// prepares nothing.
		for (WidgetPageTemplateRow row : rows) {
			for (WidgetPageTemplateColumn column : row.getAllColumns()) {
				for (TemplateWidget placed : column.getAllWidgets()) {
					// Each placed widget gets a new Widget built from its own stored type id.
					placed.setWidget(new Widget(placed.getWidgetTypeId()));
				}
			}
		}
	}
}
