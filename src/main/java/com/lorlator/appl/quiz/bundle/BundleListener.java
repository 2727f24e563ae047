package com.lorlator.appl.quiz.bundle;

import com.lorlator.appl.quiz.Exam;
import com.lorlator.appl.quiz.ExamType;
import com.lorlator.transaction.TransactionContext;

/**
 * The test being launched, as its bundle gives it: its type, its settings, and its delivery to the user.
 */
public class BundleListener {

	private final Exam exam;

	public BundleListener(final Exam exam) {
		this.exam = exam;
	}

	public ExamType getExamType() {
		return exam.getExamType();
	}

	/** The test's settings: its definition. */
	public Exam getSettings() {
		return exam;
	}

	/** Shows the test to the user. */
	public void deliver(final TransactionContext context) {
		// The method reference binds this exam now, but rendering happens only when the context
		// calls the view. A null exam fails here.
		context.setView(exam::render);
	}
}
