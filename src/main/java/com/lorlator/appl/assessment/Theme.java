package com.lorlator.appl.assessment;

import java.io.Serializable;

/**
 * The look an assessment is shown with, kept as the code stored with the assessment.
 */
public final class Theme implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String code;

	private Theme(String code) {
		this.code = code;
	}

	/**
	 * Accepts any code, null included. Equality is by identity, so compare code() values.
	 */
	public static Theme fromCode(String code) {
		return new Theme(code);
	}

	public String code() {
		return code;
	}
}
