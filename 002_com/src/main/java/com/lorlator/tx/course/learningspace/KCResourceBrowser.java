/*
 * Builds a resource page for the Knowledge Center area and renders it with the shared resource
 * view constant.
 */
package com.lorlator.tx.course.learningspace;

import com.lorlator.appl.AppArea;
import com.lorlator.appl.course.learningspace.ResourcePage;
import com.lorlator.appl.course.learningspace.ResourceView;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;

/**
 * Provides a transaction that will display the resource tab.
 *
 */

public class KCResourceBrowser implements Transaction {

    @Override
    public final void execute(TransactionContext ctx) {
        ResourcePage page = new ResourcePage(ctx, AppArea.KNOWLEDGE_CENTER);
        // The view instance is static and shared, so any per-request data must live in the page.
        ResourceView.VIEW_RESOURCE.display(page);
    }
}
