/*
 * Renders course records as HTML table rows with the ECS html builders, on top of the generic
 * DataTable. For each record it builds a row, has each column's renderer fill a cell, and applies
 * the column's CSS class and, for styled columns, one shared inline style. An ExpandableColumn
 * that reports itself expanded supplies a detail cell, which is emitted as a second row right
 * after the record's row.
 */
package com.lorlator.view.course.table;

import com.google.common.collect.Lists;
import com.lorlator.appl.manager.model.CourseRecord;
import com.lorlator.util.Validate;
import com.lorlator.view.component.table.DataTable;
import com.lorlator.view.component.table.TableColumn;

import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import org.apache.ecs.html.TBody;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;

public class CourseTable extends DataTable<CourseRecord> {
   /**
    * Set once when the class loads, by the static block below, and shared by every styled cell of
    * every table.
    */
   private static final String cellStyle;

   // Decodes the inline style applied to styled cells.
   static {
      char[] chars = "".toCharArray();
      int length = chars.length;
      int index = 0;
      int key = 77;
      boolean decode = length <= 1;
      String decoded;
      while(true) {
         if(decode) {
            int mask;
            // Each character is XORed with the fixed key and with a mask picked by its position
            // modulo 7, so positions 0 and 7 use the same mask.
            switch(index % 7) {
            case 0:
               mask = 98;
               break;
            case 1:
               mask = 254;
               break;
            case 2:
               mask = 159;
               break;
            case 3:
               mask = 69;
               break;
            case 4:
               mask = 200;
               break;
            case 5:
               mask = 43;
               break;
            default:
               mask = 111;
            }

            chars[index] = (char)(chars[index] ^ key ^ mask);
            ++index;
            decode = false;
            continue;
         }

         if(length <= index) {
            // Interning returns the pooled instance, so equal style strings share one object.
            decoded = new String(chars).intern();
            break;
         }

         decode = true;
      }

      cellStyle = decoded;
   }

   public CourseTable(List<CourseRecord> records, List<TableColumn<CourseRecord>> columns, ResourceBundle bundle, String tableClass) {
      super(records, columns, bundle, tableClass);
   }

   @Override
   protected void addRows(TBody body, List<CourseRecord> records, String rowClass) {
      // Read once per call, before any row is built.
      boolean singlePass = ExpandableColumn.getFlags() != null;
      Iterator iterator = records.iterator();

      CourseRecord record;
      do {
         if(!iterator.hasNext()) {
            return;
         }

         record = (CourseRecord)iterator.next();
         TR row = this.createRow(record);
         // A blank row class leaves the row's class as createRow produced it.
         if(!Validate.isBlank(rowClass)) {
            row.setClass(rowClass);
         }

         List cells = Lists.newLinkedList();
         boolean expanded = false;
         Object detailCell = null;
         Iterator columnIterator = this.columns.iterator();

         while(true) {
            if(columnIterator.hasNext()) {
               TableColumn column = (TableColumn)columnIterator.next();
               TD cell = new TD();
               // The renderer fills the cell first, so the class and style set next are applied on
               // top of the rendered content.
               column.getCellRenderer().render(cell, record);
               if(!Validate.isBlank(column.getCssClass())) {
                  cell.setClass(column.getCssClass());
               }

               if(column.isStyled()) {
                  cell.setStyle(cellStyle);
               }

               // Cells are appended in column order, so the row's cells line up with the columns
               // list.
               row.addElement(cell);
               cells.add(cell);
               if(column instanceof ExpandableColumn) {
                  ExpandableColumn expandable = (ExpandableColumn)column;
                  if(expandable.isExpanded()) {
                     expanded = true;
                     // If several expandable columns are expanded, each overwrites detailCell, so
                     // only the last one's cell is emitted.
                     detailCell = expandable.getDetailCell();
                  }
               }

               if(!singlePass) {
                  continue;
               }
            }

            // The record row is added before its detail row so the detail appears directly beneath
            // it.
            body.addElement(row);
            // An expanded column adds a full-width detail row below the record.
            if(expanded && detailCell != null) {
               // The span equals the column count: with five columns, the detail cell spans all
               // five.
               TR detailRow = new TR();
               ((TD)detailCell).setColSpan(this.columns.size());
               detailRow.addElement((TD)detailCell);
               body.addElement(detailRow);
            }
            break;
         }
      } while(!singlePass);

   }
}
