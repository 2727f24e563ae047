/*
 * Holds one column of a page template row: its index, an optional id and the TemplateWidget
 * entries placed in it. addWidget keys widgets by their widget index, and columns order among
 * themselves by index through compareTo.
 */
package com.lorlator.appl.an;

import com.lorlator.util.CollectionUtil;

import java.util.ArrayList;
import java.util.List;

public class WidgetPageTemplateColumn implements Comparable<WidgetPageTemplateColumn> {
	private int columnIndex;
	private List<TemplateWidget> widgets;
	private String id;

	public WidgetPageTemplateColumn() {
		super();
	}

	public WidgetPageTemplateColumn(int index) {
		this(null, index);
	}

	public WidgetPageTemplateColumn(String id, int index) {
		this.id = id;
		this.columnIndex = index;
		this.initWidgets();
	}

	private final void initWidgets() {
		this.widgets = new ArrayList<TemplateWidget>();
	}

	/**
	 * Get WidgetPageTemplateColumn id;
	 */
	public final String getId() {
		return id;
	}

	/**
	 * Set WidgetPageTemplateColumn id;
	 */
	public final void setId(String id) {
		this.id = id;
	}

	public final int getColumnIndex() {
		return columnIndex;
	}

	/**
	 * Get Current Column Widgets
	 */
	public final List<TemplateWidget> getAllWidgets() {
		// The no-argument constructor leaves the list null, so it is created here on first read.
		if (this.widgets == null) {
			this.initWidgets();
		}

		return CollectionUtil.toList(widgets);
	}

	/**
	 * Add Widget in Current Column
	 */
	public final void addWidget(TemplateWidget widget) {

		String[] a = WidgetPageTemplate.getStringTable();
		int nn = 0;
		String[] c = a;
		while (nn < widgets.size()) {
			TemplateWidget template = widgets.get(nn);

			// A widget with the same index replaces the existing one, and the new entry goes to
			// the end of the list rather than into the old position.
			if (template.getWidgetIndex() == widget.getWidgetIndex()) {
				widgets.remove(nn);
				widgets.add(widget);

				return;
			}

			nn++;
			if (c != null)
				break;
		}
		this.widgets.add(widget);
	}

	@Override
	public final int compareTo(WidgetPageTemplateColumn column) {
		// Ascending by index: index 1 compared with index 3 gives -2.
		return this.columnIndex - column.getColumnIndex();
	}
}
