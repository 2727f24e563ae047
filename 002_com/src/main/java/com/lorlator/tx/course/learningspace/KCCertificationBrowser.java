/*
 * Builds a certification page for the Knowledge Center area and renders it with the shared
 * certification view constant.
 */
package com.lorlator.tx.course.learningspace;

import com.lorlator.appl.AppArea;
import com.lorlator.appl.course.learningspace.CertificationPage;
import com.lorlator.appl.course.learningspace.CertificationView;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;

/**
 * Provide a transaction that displays the certification tab. 
 *
 */
public class KCCertificationBrowser implements Transaction {

    @Override
    public final void execute(TransactionContext ctx) {
        CertificationPage page = new CertificationPage(ctx, AppArea.KNOWLEDGE_CENTER);
        // The view is one static instance reused by every request, and it receives the freshly
        // built page.
        CertificationView.VIEW.display(page);
    }
}
