package com.lorlator.reminder.mail;

/** An assessment of an assignment: its name and the number of the attempt it stands for. */
public class AssessmentKey {

	/**
	 * Neither equals nor hashCode is overridden, so two keys with the same name and attempt are
	 * not equal.
	 */
	private final String name;
	private final int attempt;

	public AssessmentKey(final String name, final int attempt) {
		this.name = name;
		this.attempt = attempt;
	}

	public String getName() {
		return name;
	}

	public int getAttempt() {
		return attempt;
	}
}
