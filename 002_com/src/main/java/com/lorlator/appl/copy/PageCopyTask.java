/*
 * Wraps one page copy as a task for a transaction runner, holding the copier and its inputs until
 * the runner supplies a connection.
 */
package com.lorlator.appl.copy;

import com.lorlator.appl.appraisal.AppraisalContext;
import com.lorlator.appl.matching.AccessChecker;
import com.lorlator.core.ContentContext;
import com.lorlator.core.ContextManager;
import com.lorlator.db.CheckedTask;
import com.lorlator.servlet.NotFoundException;

import java.sql.Connection;

class PageCopyTask implements CheckedTask<String>  {
    
    final AppraisalContext appraisal;
    final ContentContext ctx;
    final ContextManager mgr;
    final AccessChecker acc;
    final PageCopier copier;
    
    PageCopyTask(PageCopier copier, AppraisalContext appraisal, ContentContext ctx, ContextManager mgr, AccessChecker acc)
    {
        this.copier = copier;
        this.appraisal = appraisal;
        this.ctx = ctx;
        this.mgr = mgr;
        this.acc = acc;
    }

    /**
     * Called by the runner with its connection; it returns the new page id that
     * PageCopier.copyPageVia produces.
     */
    @Override
    public final String perform(Connection conn) throws NotFoundException 
    {
        // delegate to the copier...
        return PageCopier.copyPageVia(copier, conn, appraisal, ctx, mgr, acc);
    }
}
