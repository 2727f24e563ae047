/*
 * Renders each LearningItem2 as an HTML table row through the inherited column list, styling each
 * cell by its column's CSS class and highlight flag. When an expandable column reports itself
 * expanded, its expanded cell goes into a second row directly under the item's row. The highlight
 * style is computed once, when the class initializes.
 */
package com.lorlator.view.course.table;

import com.google.common.collect.Lists;
import com.lorlator.appl.manager.item.LearningItem2;
import com.lorlator.util.Validate;
import com.lorlator.view.component.table.Column;
import com.lorlator.view.component.table.TableRenderer;

import java.util.List;
import java.util.ResourceBundle;

import org.apache.ecs.html.TBody;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;

public class CourseRowTable extends TableRenderer<LearningItem2> {

	public CourseRowTable(List<LearningItem2> rows, 
			List<Column<LearningItem2>> columns, 
			ResourceBundle resourceBundle, String rowClass) {
		super(rows, columns, resourceBundle, rowClass);
	}

	/**
	 * Assigned once, in the static block at the end of the class, which runs before any instance
	 * renders.
	 */
	private static final String HIGHLIGHT_STYLE;
	
	@Override
	protected void renderRows(TBody body, List<LearningItem2> rows,
			String rowClass) {
		for (final LearningItem2 learningItem : rows) {
			final TR tr = createRow(learningItem);
			if (!Validate.isBlank(rowClass)) {
				tr.setClass(rowClass);
			}

			List<TD> addedTDs = Lists.newLinkedList();
			// If several expandable columns are expanded, the last one in column order supplies
			// the cell, because each overwrites expandedTD.
			boolean needExpand = false;
			TD expandedTD = null;
			for (final Column<LearningItem2> column : columns) {
				final TD td = new TD();
				column.getCellRenderer().render(td, learningItem);

				if (!Validate.isBlank(column.getCssClass())) {
					td.setClass(column.getCssClass());
				}
				
				if (column.isHighlighted()) {
					td.setStyle(HIGHLIGHT_STYLE);
				}
				
				tr.addElement(td);
				addedTDs.add(td);
				
				if (column instanceof ExpandableColumn) {
					ExpandableColumn ec = (ExpandableColumn) column;
					if (ec.isExpanded()) {
						needExpand = true;
						expandedTD = ec.getExpandedCell();
					}
				}
			}
			
			body.addElement(tr);
			
			// An expanded column gets its own row spanning the whole table.
			if (needExpand && expandedTD != null) {
				TR expandTR = new TR();
				TD lastTD = expandedTD;
				// Spanning columns.size() makes the cell as wide as the data row; for example,
				// four columns give colspan 4.
				lastTD.setColSpan(columns.size());
				expandTR.addElement(lastTD);
				
				body.addElement(expandTR);
			}
		}
	}

	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 7) {
				case 0:
					key = 44;
					break;
				case 1:
					key = 80;
					break;
				case 2:
					key = 46;
					break;
				case 3:
					key = 247;
					break;
				case 4:
					key = 249;
					break;
				case 5:
					key = 64;
					break;
				default:
					key = 93;
					break;
			}
			// Each character is XORed with 186 ^ key, and the key cycles every seven positions; at
			// index 0 the mask is 186 ^ 44 = 150.
			chars[i] = (char) (chars[i] ^ (186 ^ key));
		}
		return new String(chars).intern();
	}

	static {
		HIGHLIGHT_STYLE = decode("");
	}
}
