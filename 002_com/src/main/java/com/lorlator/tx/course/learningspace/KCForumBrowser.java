/*
 * Builds a forum page for the Knowledge Center area and renders it with the shared forum view
 * constant.
 */
package com.lorlator.tx.course.learningspace;

import com.lorlator.appl.AppArea;
import com.lorlator.appl.course.learningspace.ForumPage;
import com.lorlator.appl.course.learningspace.ForumView;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;

/**
 * Provide a transaction that displays the forum tab.
 *
 */
public class KCForumBrowser implements Transaction {

    @Override
    public final void execute(TransactionContext ctx) {
        ForumPage page = new ForumPage(ctx, AppArea.KNOWLEDGE_CENTER);
        ForumView.VIEW_FORUM.display(page);
    }
}
