/*
 * Renders course entries as HTML table rows, one row per entry with one cell per column, each cell
 * filled by that column's renderer. An expanded expandable column adds a full-width detail row
 * right under its entry's row. When ExpandableColumn reports contexts, output shrinks to the first
 * cell of the first entry.
 */
package com.lorlator.view.course.table;

import com.google.common.collect.Lists;
import com.lorlator.util.Validate;
import com.lorlator.view.ViewContext;

import java.util.List;
import java.util.ResourceBundle;

import org.apache.ecs.html.TBody;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;

/**
 * Represents a specific component for rendering course information in a "table" format.
 */
public class CourseTable extends com.lorlator.view.component.table.TableComponent<com.lorlator.appl.manager.course.CourseEntry> {
	
	/**
	 * Inline style set on the cells of columns marked as styled; it is computed once and shared by
	 * every instance.
	 */
	private static final String cellStyle;

	static {
		char[] chars = "".toCharArray();
		int index = 0;
		// Stored XOR-encoded; decoded once when the class is loaded
		do {
			int key;
			// The mask cycles over seven keys by position, each XORed with 13; for index 8, 8 % 7
			// = 1 picks key 93, giving mask 13 ^ 93 = 80.
			switch (index % 7) {
				case 0:
					key = 226;
					break;
				case 1:
					key = 93;
					break;
				case 2:
					key = 60;
					break;
				case 3:
					key = 16;
					break;
				case 4:
					key = 146;
					break;
				case 5:
					key = 66;
					break;
				default:
					key = 17;
					break;
			}
			chars[index] = (char) (chars[index] ^ (13 ^ key));
			index++;
		} while (index < chars.length);
		cellStyle = new String(chars).intern();
	}

	public CourseTable(List<com.lorlator.appl.manager.course.CourseEntry> items, List<com.lorlator.view.component.table.TableColumn<com.lorlator.appl.manager.course.CourseEntry>> columnList, ResourceBundle res, String tableClass) {
		super(items, columnList, res, tableClass);
	}

	@Override
	protected void renderRows(TBody tbody, List<com.lorlator.appl.manager.course.CourseEntry> rows, String rowClass) {
		ViewContext[] contexts = ExpandableColumn.getContexts();
		for (com.lorlator.appl.manager.course.CourseEntry row : rows) {
			TR tr = createRow(row);
			
			// A blank row class leaves the row's class attribute unset.
			if (!Validate.isBlank(rowClass)) {
				tr.setClass(rowClass);
			}			

			List<TD> rowTds = Lists.newLinkedList();
			TD expandedTd = null;
			boolean expandedTdEnabled = false;

			for (com.lorlator.view.component.table.TableColumn column : columns) {
				TD td = new TD();
				column.getRenderer().render(td, row);

				if (!Validate.isBlank(column.getCssClass())) {
					td.setClass(column.getCssClass());
				}
							
				if (column.isStyled()) {
					td.setStyle(cellStyle);
				} 
							
				tr.addElement(td);
				rowTds.add(td);
							
				// If several expandable columns are expanded, the cell of the last one in column
				// order is kept.
				if (column instanceof ExpandableColumn) {
					ExpandableColumn e = (ExpandableColumn)column;								
								
					if (e.isExpanded()) {
						expandedTdEnabled = true;
						expandedTd = e.getExpandedCell();
					}
				}

				// With contexts present only the first column is rendered
				if (contexts != null) {
					break;
				}
			}

			// The main row is added first so that the detail row lands directly beneath it.
			tbody.addElement(tr);
						
			if (expandedTdEnabled && expandedTd != null) {
				TR expandedTr = new TR();
				TD td = expandedTd;
				// The detail cell spans the full column count, even when contexts cut the main row
				// down to one cell.
				td.setColSpan(columns.size());
				expandedTr.addElement(td);		
				tbody.addElement(expandedTr);
			}

			// With contexts present only the first row is rendered
			if (contexts != null) {
				return;
			}
		}
	}
	
}
