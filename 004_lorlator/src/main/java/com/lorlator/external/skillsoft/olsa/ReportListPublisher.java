package com.lorlator.external.skillsoft.olsa;

import com.lorlator.external.skillsoft.olsa.output.EmptyValue;
import com.lorlator.external.skillsoft.olsa.output.EndMarker;
import com.lorlator.external.skillsoft.olsa.pairs.NamedValue;

import java.util.List;

/**
 * Writes a list of reports to a sink, processing each through SyncManager, and ends the output
 * with an EndMarker.
 */
class ReportListPublisher implements Runnable
{
  final ReportSink sink;
  final List reports;
  final SyncManager owner;
  
  ReportListPublisher(SyncManager owner, List aReports, ReportSink asink)
  {
    this.owner = owner;this.sink = asink;this.reports = aReports;
  }
  
  @Override
  public final void run() {
    int guard = ReportItem.guardCode();
    for (int i = 0; i < this.reports.size(); i++) {
      // Before every report except the first, writes a named entry with an empty value, so n
      // reports get n minus one such entries.
      if (i > 0) {
        this.sink.writer.write(new NamedValue(((ReportItem)this.reports.get(i)).settings
          .getName(), new EmptyValue()));
      }
      
      SyncManager.processReport(this.owner, this.sink.request, (ReportItem)this.reports.get(i), this.sink.writer);
      
      // guardCode is 0 once ReportItem has loaded, so every report is processed; a nonzero code
      // stops after the first.
      if (guard != 0) {
        break;
      }
    }
    
    this.sink.writer.write(new EndMarker());
  }
}
