package com.lorlator.appl.certification;

import java.sql.Timestamp;

/**
 * The signature of a certification a user was awarded: when it was viewed.
 */
public class SignatureRecord {

	private final Timestamp viewedDate;
	/** The id of the signed document, and its title. */
	private String id;
	private String title;

	/**
	 * From this constructor the id and title stay null.
	 */
	public SignatureRecord(Timestamp viewedDate) {
		this.viewedDate = viewedDate;
	}

	public SignatureRecord(String id, String title, Timestamp viewedDate) {
		// Chained first, so the final viewedDate is set in one place only.
		this(viewedDate);
		this.id = id;
		this.title = title;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public Timestamp getViewedDate() {
		return viewedDate;
	}
}
