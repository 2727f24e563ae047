/*
 * Renders course items as HTML table body rows by overriding the generic data table's row
 * rendering. For each item, every column's renderer fills a cell, and the column's CSS class and a
 * shared static cell style are added when they apply. An expanded expandable column supplies a
 * detail cell, which is emitted as an extra row directly beneath that item's row, spanning all
 * columns.
 */
package com.lorlator.view.course.table;

import com.google.common.collect.Lists;
import com.lorlator.appl.manager.model.CourseItem;
import com.lorlator.util.Validate;
import com.lorlator.view.component.table.DataTable;
import com.lorlator.view.component.table.TableColumn;

import java.util.List;
import java.util.ResourceBundle;

import org.apache.ecs.html.TBody;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;

public class CourseTableBody extends DataTable<CourseItem> {

    /**
     * Built once in the static block and set as the inline style of every cell whose column
     * reports hasCellStyle.
     */
    private static final String cellStyle;

    static {
        // decodes the obfuscated style literal
        char[] chars = "".toCharArray();
        int index = 0;
        do {
            int key;
            // The key cycles with period seven by index mod 7, and each character is XORed with 37
            // XOR that key.
            switch (index % 7) {
                case 0:
                    key = 34;
                    break;
                case 1:
                    key = 24;
                    break;
                case 2:
                    key = 27;
                    break;
                case 3:
                    key = 137;
                    break;
                case 4:
                    key = 224;
                    break;
                case 5:
                    key = 201;
                    break;
                default:
                    key = 129;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (37 ^ key));
            index++;
        } while (index < chars.length);
        cellStyle = new String(chars).intern();
    }

    public CourseTableBody(List<CourseItem> rows,
                           List<TableColumn<CourseItem>> columns,
                           ResourceBundle bundle,
                           String bodyStyle) {
        super(rows, columns, bundle, bodyStyle);
    }

    @Override
    protected void renderRows(TBody tbody, List<CourseItem> rows, String defaultRowStyle) {
        // When guardTokens returns null, both loops stop early, so only the first column of the
        // first row is rendered.
        String[] guard = ExpandableColumn.guardTokens();

        for (CourseItem row : rows) {
            TR tr = createRow(row);
            // A blank or null default style leaves the row without a class attribute.
            if (!Validate.isBlank(defaultRowStyle)) {
                tr.setClass(defaultRowStyle);
            }

            List<TD> cells = Lists.newLinkedList();
            TD colCell;
            boolean colSpan =false;
            TD colSpanCell = null;
            for (TableColumn<CourseItem> column : columns) {
                colCell = new TD();

                column.getRenderer().render(colCell, row);
                if (!Validate.isBlank(column.getCssClass())) {
                    colCell.setClass(column.getCssClass());
                }

                if (column.hasCellStyle()) {
                    colCell.setStyle(cellStyle);
                }

                tr.addElement(colCell);
                cells.add(colCell);
                if (column instanceof ExpandableColumn) {
                    ExpandableColumn expandableColumn = (ExpandableColumn) column;
                    // If several columns are expanded, the last one visited supplies the detail
                    // cell, because each overwrites colSpanCell.
                    if (expandableColumn.isExpanded()) {
                        colSpan = true;
                        colSpanCell = expandableColumn.getDetailCell();
                    }
                }
                if (guard == null) {
                    break;
                }
            }
            // The item row is appended first so that its detail row follows directly beneath it.
            tbody.addElement(tr);
            // an expanded column adds a detail row spanning all columns
            if (colSpan ==true && colSpanCell != null) {
                TR tr2 = new TR();
                // The span uses the full column count, so with five columns the detail cell spans
                // five.
                colSpanCell.setColSpan(columns.size());
                tr2.addElement(colSpanCell);
                tbody.addElement(tr2);
            }
            if (guard == null) {
                return;
            }
        }
    }
}
