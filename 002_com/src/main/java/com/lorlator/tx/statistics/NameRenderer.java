/*
 * Writes a table statistic's name field into its cell as is, with no formatting or localization.
 */
package com.lorlator.tx.statistics;

import com.lorlator.db.TableStatistic;
import com.lorlator.ui.CellRenderer;
import org.apache.ecs.html.TD;

class NameRenderer implements CellRenderer<TableStatistic> {

  NameRenderer(NameStatsTable owner) {
    this.owner = owner;
  }

  @Override
  public final void render(TD cell, TableStatistic data) {
    cell.addElement(data.name);
  }

  final NameStatsTable owner;
}
