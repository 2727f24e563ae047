/*
 * Imports a list of ReportEntry items in order on a worker thread, publishing progress through the
 * context's monitor. It ends with one ImportCompletedEvent.
 */
package com.lorlator.external.skillsoft.olsa;

import com.lorlator.external.skillsoft.olsa.event.ImportCompletedEvent;
import com.lorlator.external.skillsoft.olsa.event.SourceEvent;
import com.lorlator.external.skillsoft.olsa.event.SourceStartedEvent;

import java.util.List;

class ReportRunnable implements Runnable {
    final List items;
    final ReportTaskContext context;
    final OlsaImportManager manager;

    ReportRunnable(OlsaImportManager report2, List items2, ReportTaskContext context2) {
        this.manager = report2;
        this.items = items2;
        this.context = context2;
    }

    @Override
    public final void run() {
        final String sessionToken = ReportEntry.getSessionToken();

        for (int m = 0; m < this.items.size(); m++) {
            // The first item gets no SourceStartedEvent from this loop. Only the items after it
            // are announced here.
            if (m > 0)
                this.context.progress.publish(new SourceEvent(((ReportEntry) this.items.get(m)).source.getName(),
                        new SourceStartedEvent()));
            OlsaImportManager.importReport(this.manager, this.context.session, (ReportEntry) this.items.get(m),
                    this.context.progress);

            if (sessionToken != null)
                break;
        }
        // This event is published once after the loop, even when the list is empty.
        this.context.progress.publish(new ImportCompletedEvent());
    }
}
