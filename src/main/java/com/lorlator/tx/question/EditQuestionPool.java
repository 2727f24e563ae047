package com.lorlator.tx.question;

import com.lorlator.view.ViewContext;

/**
 * What the question pool editor shares with the question transactions: the page contexts it has
 * open (none; the array is there, empty).
 */
public final class EditQuestionPool {

	private static final ViewContext[] PAGE_CONTEXTS = new ViewContext[0];

	private EditQuestionPool() {
	}

	public static ViewContext[] pageContexts() {
		return PAGE_CONTEXTS;
	}
}
