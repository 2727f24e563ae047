/*
 * Builds a file share page for the Knowledge Center area and renders it with the shared file share
 * view constant.
 */
package com.lorlator.tx.course.learningspace;

import com.lorlator.appl.AppArea;
import com.lorlator.appl.course.learningspace.FileShareAreaPage;
import com.lorlator.appl.course.learningspace.FileShareView;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;

/**
 * Provides a transaction that will display the file share tab. 
 *
 */
public class KCFileShareAreaBrowser implements Transaction {

    @Override
    public final void execute(TransactionContext ctx) {
        FileShareAreaPage page = new FileShareAreaPage(ctx, AppArea.KNOWLEDGE_CENTER);
        // The view is a static instance shared across requests, and only the page carries
        // per-request state.
        FileShareView.VIEW_FILE_SHARE.display(page);
    }
}
