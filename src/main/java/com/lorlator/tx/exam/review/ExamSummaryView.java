package com.lorlator.tx.exam.review;

import com.lorlator.exception.ApiException2;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.view.View;
import com.lorlator.view.ViewContext;

/**
 * The page of an exam summary: the review page of a course's learners, or their grading page.
 */
class ExamSummaryView implements View {

	private final boolean review;
	private final TransactionContext context;

	ExamSummaryView(Transaction transaction, boolean review, TransactionContext context) {
		this.review = review;
		this.context = context;
	}

	@Override
	public void render(ViewContext viewContext) {
		if (review) {
			try {
				// A missing exam on the review page is rethrown unchecked; the grading page throws
				// no checked exception.
				ExamSummary.renderReviewPage(context);
			} catch (ApiException2 e) {
				throw new IllegalStateException("no exam for the course", e);
			}
		} else {
			ExamSummary.renderGradingPage(context);
		}
	}
}
