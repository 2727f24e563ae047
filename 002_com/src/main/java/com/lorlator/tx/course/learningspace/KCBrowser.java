package com.lorlator.tx.course.learningspace;

import com.lorlator.appl.AppArea;
import com.lorlator.appl.catalog.CatalogBrowser;
import com.lorlator.appl.course.learningspace.KnowledgeCenterBrowsePage;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;

public class KCBrowser implements Transaction {

	@Override
	public final void execute(TransactionContext ctx) {
        KnowledgeCenterBrowsePage page = new KnowledgeCenterBrowsePage(ctx, AppArea.KNOWLEDGE_CENTER);
        // for the top horizontal nav menu bar
        CatalogBrowser.of(page.getContext(), page.getAreaName()).markSelected();
        // for the area nav within the Learning Space page
        CatalogBrowser.of(page.getContext(), "").markSelected();
        // for the content
        page.getBrowseView().display(page);
	}

}
