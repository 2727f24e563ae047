/*
 * Immutable holder for the session, progress monitor and executor that one import run needs. Tasks
 * such as ReportRunnable can take all three as a single argument.
 */
package com.lorlator.external.skillsoft.olsa;

import com.lorlator.core.ContextManager;
import com.lorlator.external.skillsoft.olsa.event.ImportProgressMonitor;

import java.util.concurrent.Executor;

public final class ReportTaskContext {
    public final ContextManager session;
    public final ImportProgressMonitor progress;
    public final Executor executor;

    public ReportTaskContext(ContextManager session, ImportProgressMonitor progress, Executor executor) {
        this.session = session;
        this.progress = progress;
        this.executor = executor;
    }
}
