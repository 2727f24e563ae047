/*
 * Models one column of a template row: an optional id, a column index and a list of widgets.
 * addWidget keeps at most one widget per widget index by replacing a match, and compareTo orders
 * columns by ascending column index. Its scan loop stops after the first widget when
 * WidgetPageTemplate's shared view holder is non-null.
 */
package com.lorlator.appl.an;

import com.lorlator.util.CollectionUtil;

import java.util.ArrayList;
import java.util.List;

public class WidgetPageTemplateColumn implements Comparable<WidgetPageTemplateColumn>{

	private String id;
	private int columnIndex;
	private List<TemplateWidget> widgets;
	
	/**
	 * Leaves the widget list null; getAllWidgets creates it on demand, but addWidget expects it to
	 * exist already.
	 */
	public WidgetPageTemplateColumn(){
	}
	
	public WidgetPageTemplateColumn(int columnIndex){
		this(null, columnIndex);
	}
	
	public WidgetPageTemplateColumn(String id, int columnIndex){
		this.id = id;
		this.columnIndex = columnIndex;
		this.initWidgets();
	}
	
	private final void initWidgets(){
		this.widgets = new ArrayList<TemplateWidget>();
	}
	
	public final String getId(){
		return this.id;
	}
	
	public final void setId(String id){
		this.id = id;
	}
	
	public final int getColumnIndex(){
		return this.columnIndex;
	}
	
	public final List<TemplateWidget> getAllWidgets(){
		if(this.widgets == null)
			this.initWidgets();
		return CollectionUtil.toList(this.widgets);
	}
	
	/**
	 * A widget with a matching index is removed and the new one appended at the end; otherwise the
	 * new one is just appended.
	 */
	public final void addWidget(TemplateWidget widget){
		
		for(int i = 0; i < this.widgets.size(); i++){
			TemplateWidget tempWidget = this.widgets.get(i);
			if(tempWidget.getWidgetIndex() == widget.getWidgetIndex()){
				this.widgets.remove(i);
				this.widgets.add(widget);
				return;
			}
			if(WidgetPageTemplate.getViewHolder() != null)
				break;
		}
		this.widgets.add(widget);
	}

	/**
	 * Subtraction gives the sign: indices 2 and 5 give -3. Indices far apart, near the int limits,
	 * can overflow and flip the sign.
	 */
	@Override
	public final int compareTo(WidgetPageTemplateColumn that) {
		return this.columnIndex - that.getColumnIndex();
	}

}
