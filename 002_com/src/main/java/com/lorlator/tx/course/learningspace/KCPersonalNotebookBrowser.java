package com.lorlator.tx.course.learningspace;

import com.lorlator.appl.AppArea;
import com.lorlator.appl.course.learningspace.PersonalNotebookPage;
import com.lorlator.appl.course.learningspace.PersonalNotebookView;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;

/**
 * Provide a transaction that will display the Personal Notebook tab. 
 */
public class KCPersonalNotebookBrowser implements Transaction {

    /**
     * Displays the Personal Notebook in the Knowledge Center area.
     * 
     * @param ctx the transactional context
     */
    @Override
    public final void execute(TransactionContext ctx) {
        PersonalNotebookPage page = new PersonalNotebookPage(ctx, AppArea.KNOWLEDGE_CENTER);
        PersonalNotebookView.VIEW.display(page);
    }
}
