package com.lorlator.appl.assessment;

/**
 * An answer of an attempt could not be saved: the action and the number of the question it was for (-1: none).
 */
public class AnswerSaveException extends AssessmentException {

	private static final long serialVersionUID = 1L;

	private final int actionId;
	private final int questionNumber;

	/**
	 * The message carries both numbers, so a log line names the action and question even where the
	 * getters go unread.
	 */
	public AnswerSaveException(int actionId, int questionNumber) {
		super("Could not save the answer of action " + actionId + ", question " + questionNumber);
		this.actionId = actionId;
		this.questionNumber = questionNumber;
	}

	public int getActionId() {
		return actionId;
	}

	public int getQuestionNumber() {
		return questionNumber;
	}
}
