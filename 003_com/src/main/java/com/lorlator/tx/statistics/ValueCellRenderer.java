/*
 * Writes a statistic's value into an HTML table cell, formatted with the shared
 * DBStatsTx.valueFormat pattern.
 */
package com.lorlator.tx.statistics;

import org.apache.ecs.html.TD;

class ValueCellRenderer implements com.lorlator.html.CellWriter<com.lorlator.db.DbStatistic> {

   final DetailView owner;
   
   ValueCellRenderer(DetailView owner){
      this.owner = owner;
   }

   @Override
   public final void writeCell(TD cell, com.lorlator.db.DbStatistic record) {
      // valueFormat is built once in DBStatsTx's static initializer.
      cell.addElement(DBStatsTx.valueFormat.format(record.value));
   }
}
