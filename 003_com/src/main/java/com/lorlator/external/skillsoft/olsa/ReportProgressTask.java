/*
 * Walks a list of report items in order and processes each one through the manager's processItem.
 * It tells the listener where each item begins and sends a final ReportColumn2 when the walk ends.
 */
package com.lorlator.external.skillsoft.olsa;

import com.lorlator.external.skillsoft.olsa.records.ReportColumn2;
import com.lorlator.external.skillsoft.olsa.records.ReportSummary;
import com.lorlator.external.skillsoft.olsa.records.Scope;

import java.util.List;

/**
 * Processes each report item and reports progress to the listener.
 */
class ReportProgressTask implements Runnable {
  final ReportManager owner;
  final List items;
  final ReportContext2 context;

  ReportProgressTask(ReportManager owner, List items,
      ReportContext2 context) {
    this.owner = owner;
    this.items = items;
    this.context = context;
  }

  /**
   * {@inheritDoc}
   */
  @Override public final void run() {
    // The token is read once; the loop goes past the first item only while this value is non-null.
    String token = ReportItem.getSessionToken();
    int i = 0;
    while (i < items.size()) {
      // Before every item except the first, a Scope with that item's name and a new ReportSummary
      // is sent, marking where the next item begins.
      if (i > 0) {
        context.listener.accept(new Scope(
            ((ReportItem) items.get(i)).settings.getName(), new ReportSummary()));
      }
      ReportItem c;
      c = (ReportItem) items.get(i);
      ReportManager.processItem(owner, context.session, c,
          context.listener);
      i += 1;
      if (token == null) {
        break;
      }
    }
    // Sent once after the loop in every case, including when the list is empty.
    context.listener.accept(new ReportColumn2());
  }
}
