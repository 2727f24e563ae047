package com.lorlator.series.model;

/**
 * What a section of a series request takes as done: any record of the course, or only an effective
 * (passed, or still granting access) one. Its code is the value stored with the request.
 */
public enum ContentType2 {
	/**
	 * Codes "A" and "E" are stored with requests; changing them strands stored values.
	 */
	ANY("A"),
	EFFECTIVE("E");

	private final String code;

	ContentType2(String code) {
		this.code = code;
	}

	public String code() {
		return code;
	}
}
