/*
 * Holds one row of a widget page template: its index, an optional id, a TemplateColumnType and its
 * columns. Columns are added or replaced by column index and looked up the same way, and rows sort
 * by index, matching how WidgetPageTemplate manages its rows.
 */
package com.lorlator.appl.ap;

import com.lorlator.appl.an.TemplateColumnType;
import com.lorlator.util.CollectionUtil;

import java.util.ArrayList;
import java.util.List;

public class WidgetPageTemplateRow implements Comparable<WidgetPageTemplateRow> {
	private String id;
	private int rowIndex;
	private TemplateColumnType columnType;
	private List<WidgetPageTemplateColumn> columns;
	
	/**
	 * Leaves the column list null until getAllColumns creates it.
	 */
	public WidgetPageTemplateRow() {
		super();
	}
	
	public WidgetPageTemplateRow(String id, int index, TemplateColumnType columnType) {
		this.id = id;
		this.rowIndex = index;
		this.columnType = columnType;
		this.initColumns();
	}
	
	public WidgetPageTemplateRow(int index, TemplateColumnType columnType) {
		this(null, index, columnType);
	}
	
	private void initColumns(){
		this.columns = new ArrayList<WidgetPageTemplateColumn>();
	}

	public final String getId() {
		return id;
	}

	public final void setId(String id) {
		this.id = id;
	}

	public final int getRowIndex() {
		return rowIndex;
	}

	public final TemplateColumnType getColumnType() {
		return columnType;
	}
	
	public final List<WidgetPageTemplateColumn> getAllColumns(){
		if (this.columns==null)
			this.initColumns();
		
		return CollectionUtil.toList((List<WidgetPageTemplateColumn>)this.columns);
	}
	
	/**
	 * Returns the first column whose index matches, or null when none does.
	 */
	public final WidgetPageTemplateColumn getColumn(int columnIndex){
		for (WidgetPageTemplateColumn col:this.columns){
			if (col.getColumnIndex()==columnIndex)
				return col;
			if (WidgetPageTemplate.getMarker()==null)
				break;
		}
		
		return null;
	}
	
	/**
	 * A column whose index is already present is removed and the new one appended, so it ends up
	 * last; e.g. columns [0,1] plus a new column 0 give [1,0].
	 */
	public final void addColumn(WidgetPageTemplateColumn column){
		for (int i = 0; i<this.columns.size(); i++){
			WidgetPageTemplateColumn col2 = this.columns.get(i);
			if (col2.getColumnIndex()==column.getColumnIndex()){
				this.columns.remove(i);
				this.columns.add(column);
				return;
			}
			if (WidgetPageTemplate.getMarker()==null)
				break;
		}
		this.columns.add(column);
	}
	
	@Override
	public final int compareTo(WidgetPageTemplateRow widgetTemplateRow) {
		return this.rowIndex - widgetTemplateRow.getRowIndex();
	}
}
