package com.lorlator.view.learningpath;

import com.lorlator.transaction.TransactionContext;

/**
 * The request a learning path page answers: its transaction context, whether the path is edited, the
 * selected button, the path shown, the first row shown and the user whose path it is.
 */
public class RequestContext {

	public final TransactionContext context;
	public final boolean editing;
	public final int buttonState;
	public final String pathId;
	/**
	 * The index from zero of the first course row shown. LearningPathView skips the rows before
	 * it.
	 */
	public final int firstRow;
	public final String userId;

	/**
	 * Holds exactly what it is given, with no checks.
	 */
	public RequestContext(TransactionContext context, boolean editing, int buttonState, String pathId, int firstRow, String userId) {
		this.context = context;
		this.editing = editing;
		this.buttonState = buttonState;
		this.pathId = pathId;
		this.firstRow = firstRow;
		this.userId = userId;
	}
}
