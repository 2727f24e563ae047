package com.lorlator.transcript;

/**
 * Writes, in a learner's transcript details, which attempt the results shown belong to.
 */
public class AttemptLogger {

	private final String label;

	/** The label is the text the attempt number follows ("Attempt", in the user's language). */
	public AttemptLogger(String label) {
		this.label = label;
	}

	public void appendAttempt(StringBuilder content, String attemptNr) {
		// A null attempt writes nothing. Otherwise the text is, for example, " (Attempt 2)".
		if (attemptNr != null) {
			content.append(" (").append(label).append(' ').append(attemptNr).append(')');
		}
	}
}
