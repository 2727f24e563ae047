package com.lorlator.appl.assignment;

/**
 * How a job profile came to a user: the code of the kind of assignment and the message key of its title.
 */
public class ScoreRecord {

	private final String code;
	private final String title;

	/**
	 * The title is a message key to be resolved, not text to show.
	 */
	public ScoreRecord(String code, String title) {
		this.code = code;
		this.title = title;
	}

	public String getCode() {
		return code;
	}

	public String getTitle() {
		return title;
	}
}
