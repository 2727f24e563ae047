package com.lorlator.appl.assessment;

import java.io.Serializable;

/**
 * How an assessment's pages are laid out, kept as the code stored with the assessment.
 */
public final class Layout implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String code;

	private Layout(String code) {
		this.code = code;
	}

	public static Layout fromCode(String code) {
		// Each call makes a new instance with the code as given, including null. There is no
		// equals, so compare the codes.
		return new Layout(code);
	}

	public String code() {
		return code;
	}
}
