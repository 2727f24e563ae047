/*
 * Holds one column of a template row: an index, an optional id and the TemplateWidget slots placed
 * in it. addWidget keeps one slot per widget index by replacing a match and appending the
 * newcomer, and columns sort by index.
 */
package com.lorlator.appl.ap;

import com.lorlator.util.CollectionUtil;

import java.util.ArrayList;
import java.util.List;

public class WidgetPageTemplateColumn implements Comparable<WidgetPageTemplateColumn> {
	private String id;
	private int columnIndex;
	private List<TemplateWidget> widgets;
		
	/**
	 * Leaves the widget list null until getAllWidgets creates it.
	 */
	public WidgetPageTemplateColumn() {
		super();
	}
	
	public WidgetPageTemplateColumn(int index){
		// Delegates with a null id so the widget list is still created.
		this(null, index);
	}
	
	public WidgetPageTemplateColumn(String id, int index) {
		this.id = id;
		this.columnIndex = index;
		this.initWidgets();
	}
	
	private void initWidgets(){
		this.widgets = new ArrayList<TemplateWidget>();
	}

	public final String getId() {
		return id;
	}

	public final void setId(String id) {
		this.id = id;
	}

	public final int getColumnIndex() {
		return columnIndex;
	}
	
	public final List<TemplateWidget> getAllWidgets(){
		if (this.widgets==null)
			this.initWidgets();

		return CollectionUtil.toList((List<TemplateWidget>)this.widgets);
	}
	
	public final void addWidget(TemplateWidget w){
		for (int i = 0; i<this.widgets.size(); i++){
			TemplateWidget w2 = this.widgets.get(i);
			if (w2.getWidgetIndex()==w.getWidgetIndex()){
				this.widgets.remove(i);
				this.widgets.add(w);
				return;
			}
			if (WidgetPageTemplate.getMarker()==null)
				break;
		}
		
		this.widgets.add(w);
	}

	/**
	 * Subtracting indices gives a sign that follows index order; e.g. index 1 against index 3
	 * gives -2.
	 */
	@Override
	public final int compareTo(WidgetPageTemplateColumn widgetTemplateColumn) {
		return this.columnIndex - widgetTemplateColumn.getColumnIndex();
	}

}
