/*
 * Page view for a long task's progress: the heading is the title text, looked up as a resource
 * string from the source's title key, and the body is the source's rendering for the saved
 * context.
 */
package com.lorlator.tx.system.longtask;

import com.lorlator.transaction.TransactionContext;
import com.lorlator.transaction.longtask.LongTask;
import com.lorlator.view.PageView;
import com.lorlator.view.ViewContext;

class ProgressMonitorView extends PageView {

    final LongTask task;
    final TransactionContext context;
    final ProgressMonitorTx monitorTx;

    ProgressMonitorView(ProgressMonitorTx monitorTx, LongTask task, TransactionContext context) {
        this.monitorTx = monitorTx;
        this.task = task;
        this.context = context;
    }

    @Override
    protected void formatHeading(ViewContext rc) {
        rc.getPageBuffer().append(getTitle(rc));
    }

    @Override
    protected String getTitle(ViewContext rc) {
        return rc.getResourceString(task.source.getTitleKey());
    }

    @Override
    protected void formatBody(ViewContext rc) {
        // Reads the flag before rendering; with no current ViewContext afterwards,
        // setEnabled(!set) puts back that earlier value.
        boolean set = ProgressMonitorTx.isDisabled();
        rc.getPageBuffer().append(task.source.render(context));
        if (ViewContext.getCurrent() == null) {
            ProgressMonitorTx.setEnabled(!set);
        }
    }

    @Override
    protected boolean isCacheable() {
        return true;
    }
}
