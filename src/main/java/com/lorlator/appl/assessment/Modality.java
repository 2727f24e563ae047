package com.lorlator.appl.assessment;

import java.io.Serializable;

/**
 * How an assessment is taken, kept as the code stored with the assessment.
 */
public final class Modality implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String code;

	private Modality(String code) {
		this.code = code;
	}

	public static Modality fromCode(String code) {
		// Each call makes a new instance with the code as given, including null. There is no
		// equals, so compare the codes.
		return new Modality(code);
	}

	public String code() {
		return code;
	}
}
