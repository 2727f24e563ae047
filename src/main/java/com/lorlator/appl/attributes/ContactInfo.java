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
}
