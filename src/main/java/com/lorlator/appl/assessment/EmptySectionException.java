package com.lorlator.appl.assessment;

/**
 * A section of an exam gives no page: its question draws no row.
 */
public class EmptySectionException extends AssessmentException {

	private static final long serialVersionUID = 1L;

	private final int position;

	/**
	 * The position goes into the message and can also be read back through getPosition.
	 */
	public EmptySectionException(final int position) {
		super("Section " + position + " has no pages");
		this.position = position;
	}

	public int getPosition() {
		return position;
	}
}
