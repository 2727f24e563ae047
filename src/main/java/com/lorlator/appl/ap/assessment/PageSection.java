package com.lorlator.appl.ap.assessment;

import java.sql.Timestamp;

/**
 * A section of an exam drawn from a question pool: its key, the pool's type and when it expires.
 */
public class PageSection {

	public final String key;
	public final int type;
	public final Timestamp timestamp;

	/**
	 * The timestamp holds when the section expires; it is stored unchecked, null included.
	 */
	public PageSection(String key, int type, Timestamp timestamp) {
		this.key = key;
		this.type = type;
		this.timestamp = timestamp;
	}
}
