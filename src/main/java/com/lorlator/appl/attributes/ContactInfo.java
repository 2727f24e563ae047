package com.lorlator.appl.attributes;

/**
 * Four lines of contact text read together: a name, the school, an e-mail address and a
 * closing line of feedback.
 */
public class ContactInfo {

	private final String name;
	private final String school;
	private final String email;
	private final String feedback;

	public ContactInfo(final String name, final String school, final String email, final String feedback) {
		this.name = name;
		this.school = school;
		this.email = email;
		this.feedback = feedback;
	}

	public String getName() {
		return name;
	}

	public String getFeedback() {
		return feedback;
	}

	/** Details that refer to no entry (no feedback reference) can't be written. */
	public boolean isReadOnly() {
		// A null feedback makes the details read-only.
		return feedback == null;
	}

	/** The key of the entry the details refer to (their feedback reference); the installation's places don't change it. */
	public String getKey(final com.lorlator.core.Info info) {
		// The info argument is not read; the key is the feedback reference, null exactly when
		// isReadOnly.
		return feedback;
	}
}
