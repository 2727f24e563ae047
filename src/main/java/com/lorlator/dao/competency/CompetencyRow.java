package com.lorlator.dao.competency;

/**
 * A competency of a user's records: code, title and status.
 */
public class CompetencyRow {

	public final String code;
	public final String title;
	public final String status;

	/**
	 * All fields are final. Nothing checks for null.
	 */
	public CompetencyRow(String code, String title, String status) {
		this.code = code;
		this.title = title;
		this.status = status;
	}
}
