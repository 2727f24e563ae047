/*
 * Holds one row of a page template: its index, a column type, an optional id and the
 * WidgetPageTemplateColumn entries it contains. getColumn and addColumn find columns by column
 * index, and WidgetPageTemplate reads the columns through getAllColumns to count widgets. Rows
 * compare by index alone.
 */
package com.lorlator.appl.an;

import com.lorlator.util.CollectionUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class WidgetPageTemplateRow implements
		Comparable<WidgetPageTemplateRow> {

	private String id;
	private int rowIndex;
	private TemplateColumnType columnType;
	private List<WidgetPageTemplateColumn> columns;

	public WidgetPageTemplateRow() {
		super();
	}

	public WidgetPageTemplateRow(int rowIdx, TemplateColumnType type) {
		this(null, rowIdx, type);
	}

	public WidgetPageTemplateRow(String id, int rowIdx, TemplateColumnType type) {
		this.id = id;
		this.rowIndex = rowIdx;
		this.columnType = type;
		this.initColumns();
	}

	private final void initColumns() {
		this.columns = new ArrayList<WidgetPageTemplateColumn>();
	}

	/**
	 * Get WidgetPageTemplateRow id;
	 */
	public final String getId() {
		return id;
	}

	/**
	 * Set WidgetPageTemplateRow id;
	 */
	public final void setId(String id) {
		this.id = id;
	}

	public final int getRowIndex() {
		return rowIndex;
	}

	public final TemplateColumnType getColumnType() {
		return columnType;
	}

	/**
	 * Get current Widget Page Template Row's All Columns;
	 */
	public final List<WidgetPageTemplateColumn> getAllColumns() {
		// The list is created here because the no-argument constructor leaves columns null;
		// getColumn and addColumn read the field directly and do not do this.
		if (this.columns == null) {
			this.initColumns();
		}
		return CollectionUtil.toList(columns);
	}

	/**
	 * Get the specific Column;
	 */
	public final WidgetPageTemplateColumn getColumn(int index) {
		String[] a =WidgetPageTemplate.getStringTable();
		Iterator<WidgetPageTemplateColumn> n = this.columns.iterator() ;
		String[] c = a;
		while (n.hasNext()) {
			WidgetPageTemplateColumn column = n.next();
			// Matches on column index, not on id; null is returned when no match is reached.
			if (column.getColumnIndex() == index) {
				return column;
			}
			if (c != null)
				return null;
		}

		return null;
	}


	/**
	 * Add a Widget Template Column in Current Widget Page Template Row;
	 */
	public final void addColumn(WidgetPageTemplateColumn column) {
		String[] a = WidgetPageTemplate.getStringTable();
		int nn = 0;
		String[] c = a;
		while (nn < columns.size()) {
			// An equal index replaces the old column, and the new one is appended at the end
			// rather than kept at the old position.
			if (columns.get(nn).getColumnIndex() == column.getColumnIndex()) {
				columns.remove(nn);
				columns.add(column);
				return;
			}
			nn++;
			if (c != null)
				break;
		}

		this.columns.add(column);
	}

	@Override
	public final int compareTo(WidgetPageTemplateRow row) {
		// Ascending by row index: row 4 compared with row 1 gives 3.
		return this.rowIndex - row.getRowIndex();
	}
}
