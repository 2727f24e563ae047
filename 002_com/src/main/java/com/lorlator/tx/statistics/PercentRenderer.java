/*
 * Shows a table statistic's percent through the shared DBStatsTx.shortFormat and appends a percent
 * sign, so a value formatted as 12.5 displays as 12.5%.
 */
package com.lorlator.tx.statistics;

import com.lorlator.db.TableStatistic;
import com.lorlator.ui.CellRenderer;
import org.apache.ecs.html.TD;

class PercentRenderer implements CellRenderer<TableStatistic> {

  PercentRenderer(UsageStatsTable owner) {
    this.owner = owner;
  }

  @Override
  public final void render(TD cell, TableStatistic data) {
    cell.addElement(com.lorlator.tx.statistics.DBStatsTx.shortFormat
        .format(data.percent)
        + "%");
  }

  final UsageStatsTable owner;
}
