package com.lorlator.appl.assessment;

/**
 * An exam has no section to deliver.
 */
public class NoSectionsException extends AssessmentException {

	/**
	 * With no constructor declared, the default one applies, so the exception carries no message.
	 */
	private static final long serialVersionUID = 1L;
}
