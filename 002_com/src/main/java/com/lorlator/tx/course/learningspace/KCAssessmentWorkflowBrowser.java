/*
 * Builds an assessment workflow page for the Knowledge Center area from the transaction context
 * and renders it.
 */
package com.lorlator.tx.course.learningspace;

import com.lorlator.appl.AppArea;
import com.lorlator.appl.course.learningspace.AssessmentWorkflowPage;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;

/**
 * Displays the assessment workflow page in the Knowledge Center area.
 */
public class KCAssessmentWorkflowBrowser implements Transaction {

	@Override
	public final void execute(TransactionContext ctx) {
		AssessmentWorkflowPage page = new AssessmentWorkflowPage(ctx,
				AppArea.KNOWLEDGE_CENTER);
		// The view is taken from the page itself rather than from a fixed constant, so the page
		// decides how it is rendered.
		page.getWorkflowView().display(page);
	}

}
