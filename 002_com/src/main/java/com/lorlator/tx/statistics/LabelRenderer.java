/*
 * Fills a table cell with localized text: the row supplies a resource key through
 * UserStatRow.keyOf, and the owning column's context bundle resolves it.
 */
package com.lorlator.tx.statistics;

import com.lorlator.ui.CellRenderer;
import org.apache.ecs.html.TD;

class LabelRenderer implements CellRenderer<UserStatRow> {

  LabelRenderer(EndTimeColumn owner) {
    this.owner = owner;
  }

  @Override
  public final void render(TD cell, UserStatRow data) {
    cell.addElement(owner.context.getBundle().getString(
        UserStatRow.keyOf(data)));
  }

  final EndTimeColumn owner;
}
