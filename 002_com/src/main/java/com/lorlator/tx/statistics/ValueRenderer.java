/*
 * Writes a table statistic's value into the cell through the shared DBStatsTx.valueFormat, so
 * every value cell uses one number format.
 */
package com.lorlator.tx.statistics;

import com.lorlator.db.TableStatistic;
import com.lorlator.ui.CellRenderer;
import org.apache.ecs.html.TD;

class ValueRenderer implements CellRenderer<TableStatistic> {

  ValueRenderer(ValueStatsTable owner) {
    this.owner = owner;
  }

  @Override
  public final void render(TD cell, TableStatistic data) {
    cell.addElement(com.lorlator.tx.statistics.DBStatsTx.valueFormat
        .format(data.value));
  }

  final ValueStatsTable owner;
}
