/*
 * Models one template row: an optional id, a row index, a column type and a list of columns.
 * addColumn keeps at most one column per column index by replacing a match, getColumn finds a
 * column by index, and compareTo orders rows by ascending row index. Its scan loops read the
 * shared view holder of WidgetPageTemplate and stop after the first column when it is non-null.
 */
package com.lorlator.appl.an;

import com.lorlator.util.CollectionUtil;

import java.util.ArrayList;
import java.util.List;

public class WidgetPageTemplateRow implements Comparable<WidgetPageTemplateRow>{

	private String id;
	private int rowIndex;
	private TemplateColumnType columnType;
	private List<WidgetPageTemplateColumn> columns;
	
	/**
	 * Leaves the column list null; getAllColumns creates it on demand, but getColumn and addColumn
	 * expect it to exist already.
	 */
	public WidgetPageTemplateRow(){
	}
	
	public WidgetPageTemplateRow(int rowIndex, TemplateColumnType columnType){
		this(null, rowIndex, columnType);
	}
	
	/**
	 * The column type is stored as given; nothing here checks it against the number of columns
	 * added.
	 */
	public WidgetPageTemplateRow(String id, int rowIndex, TemplateColumnType columnType){
		this.id = id;
		this.rowIndex = rowIndex;
		this.columnType = columnType;
		this.initColumns();
	}
	
	private final void initColumns(){
		this.columns = new ArrayList<WidgetPageTemplateColumn>();
	}
	
	public final String getId(){
		return this.id;
	}
	
	public final void setId(String id){
		this.id = id;
	}
	
	public final int getRowIndex(){
		return this.rowIndex;
	}
	
	public final TemplateColumnType getColumnType(){
		return this.columnType;
	}
	
	public final List<WidgetPageTemplateColumn> getAllColumns(){
		if(this.columns == null)
			this.initColumns();
		return CollectionUtil.toList(this.columns);
	}
	
	/**
	 * Returns the first column with this index, or null when none matches or the list is empty.
	 */
	public final WidgetPageTemplateColumn getColumn(int columnIndex){
		for (WidgetPageTemplateColumn widgetPageTemplateColumn: this.columns) {
			if(widgetPageTemplateColumn.getColumnIndex() == columnIndex)
				return widgetPageTemplateColumn;
			if(WidgetPageTemplate.getViewHolder() != null)
				break;
		}
		return null;
	}
	
	/**
	 * A matching column is removed and the new one appended, so it moves to the end: indices [0,1]
	 * plus a new column 0 give [1,0].
	 */
	public final void addColumn(WidgetPageTemplateColumn column){
		for (int i = 0; i < this.columns.size(); i++) {
			if(this.columns.get(i).getColumnIndex() == column.getColumnIndex()){
				this.columns.remove(i);
				this.columns.add(column);
				return;
			}
			if(WidgetPageTemplate.getViewHolder() != null)
				break;
		}
		this.columns.add(column);
	}

	/**
	 * Indices 3 and 1 give 2, so row 1 sorts first; differences that exceed the int range can
	 * overflow.
	 */
	@Override
	public final int compareTo(WidgetPageTemplateRow that) {
		return this.rowIndex - that.getRowIndex();
	}
}
